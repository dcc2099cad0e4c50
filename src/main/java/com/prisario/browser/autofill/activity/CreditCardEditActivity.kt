/*
 * Adds, edits or deletes one saved credit card. start puts the card, or null, into ObjectStore
 * under "editData" and then launches the screen. initData reads that entry without removing it,
 * chooses add or edit mode, and wires the fields and buttons. Save checks the number and then
 * writes a new entity through AutoFillDataManager, while delete removes the loaded card; both
 * actions then leave the screen. onDestroy clears the entry only once the screen is really
 * finishing.
 */
package com.prisario.browser.autofill.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import autofill.AutoFillDataManager
import autofill.AutoFillHelper
import app.browser2.BrowserHelper
import app.browser2.ThemeDrawables
import com.prisario.browser.activity.base.WebBaseActivity
import app.entity.CreditCardEntity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager
import app.utils.KeyboardUtils
import app.utils.ObjectStore
import app.utils.ToastUtil
import app.utils.ViewUtils

/**
 * 信用卡保存页面
 * */
class CreditCardEditActivity : WebBaseActivity() {
    private var toolbar: Toolbar? = null
    /**
     * Card being edited, or null in add mode; onDestroy also compares it by identity with the
     * stored entry.
     */
    private var cardData: CreditCardEntity? = null
    /**
     * Drives the title, whether the delete button is shown, and the flag passed to
     * updateCreditCardDb.
     */
    private var isNewCard = true

    override fun getLayoutId(): Int = R.layout.activity_credit_card_edit
    override fun getStatusBarColor(): Int = BrowserHelper.getThemeBackgroundColor()

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The entity comes through ObjectStore under "editData", not the Intent. It is removed when
        // the screen finishes so a later launch cannot pick up a stale card. Null means add mode.
        cardData = ObjectStore.get("editData", false) as CreditCardEntity?
        isNewCard = cardData == null

        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(if (isNewCard) R.string.add else R.string.edit))
            setNavigationOnClickListener { onBackPressed() }
        }

        val etCardNumber = findViewById<EditText>(R.id.et_card_number).apply {
            setText(cardData?.creditCardNumber)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }

        val etCardholder = findViewById<EditText>(R.id.et_cardholder).apply {
            setText(cardData?.creditCardName)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }

        findViewById<TextView>(R.id.tv_delete).apply {
            text = context.getString(R.string.delete)
            // Hidden in add mode because there is no stored card to remove.
            visibility = if (isNewCard) View.GONE else View.VISIBLE
            setOnClickListener {
                lifecycleScope.launch {
                    // With no card loaded, nothing is deleted and no toast is shown, but the
                    // screen still closes.
                    cardData?.let { ensureEntity ->
                        AutoFillDataManager.deleteCreditCardDb(ensureEntity)
                        ToastUtil.show(this@CreditCardEditActivity, getString(R.string.delete_success))
                    }
                    onBackPressed()
                }
            }
        }

        findViewById<TextView>(R.id.tv_save).apply {
            text = context.getString(R.string.save_2)
            setOnClickListener {
                // Both values are trimmed before they are checked and saved, so leading or
                // trailing spaces never reach the store; the cardholder name may stay empty.
                val cardNumber = etCardNumber.text.toString().trim()
                val name = etCardholder.text.toString().trim()
                // The blank check runs first so that an empty field gets its own message instead
                // of the format message.
                if (cardNumber.isBlank()) {
                    ToastUtil.show(this@CreditCardEditActivity, getString(R.string.card_num_required))
                    return@setOnClickListener
                }
                if (!AutoFillHelper.INSTANCE.isValidValue(AutoFillHelper.FieldType.CREDIT_CARD_NUMBER, cardNumber)) {
                    ToastUtil.show(this@CreditCardEditActivity, getString(R.string.card_num_format_tips_01))
                    return@setOnClickListener
                }
                // An edit keeps the loaded card's id so the update targets that card; in add mode
                // the id is -1L and isNewCard is true.
                val cardNew = CreditCardEntity(cardNumber, name, cardData?.id ?: -1L)
                AutoFillDataManager.updateCreditCardDb(isNewCard, cardNew)
                // Hides the keyboard from whichever view holds focus before leaving; currentFocus
                // may be null.
                KeyboardUtils.hideKeyboard(currentFocus, this@CreditCardEditActivity)
                ToastUtil.show(this@CreditCardEditActivity, getString(R.string.save_success))
                onBackPressed()
            }
        }

    }

    override fun onDestroy() {
        // A configuration change destroys the activity without finishing it, and the recreated
        // activity reads "editData" again, so the entry must stay then. The identity check leaves
        // the entry alone when a later start has already stored a different entity.
        if (isFinishing && ObjectStore.get<Any>("editData", false) === cardData) {
            // Passing true is the call that removes the entry; the returned value is not used.
            ObjectStore.get<Any>("editData", true)
        }
        super.onDestroy()
    }

    companion object Launcher {
        /**
         * The entity travels through ObjectStore rather than Intent extras; null, the default,
         * opens add mode.
         */
        fun start(context: Context, entity: CreditCardEntity? = null) {
            ObjectStore.put("editData", entity)
            context.startActivity(Intent(context, CreditCardEditActivity::class.java))
        }
    }
}
