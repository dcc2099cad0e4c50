/*
 * Adds or edits one autofill personal-info entry. start() stores the entry (or null) in
 * ObjectStore under "editData" and opens the screen. initData reads the entry back, picks add or
 * edit mode from whether it exists, fills six fields and wires the delete and save buttons. Save
 * trims the input and requires a valid phone and email. It then builds a fresh entity carrying the
 * old id, hands it to AutoFillDataManager and goes back. onDestroy clears the stored entry only if
 * it is still the one this screen read.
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
import app.entity.PersonalInfoEntity
import app.utils.KeyboardUtils
import app.utils.ObjectStore
import app.utils.ToastUtil
import app.utils.ViewUtils
import com.prisario.browser.activity.base.WebBaseActivity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager

class PersonalInfoEditActivity : WebBaseActivity() {

    private var toolbar: Toolbar? = null
    private var personalInfo: PersonalInfoEntity? = null // 当前编辑的个人资料
    /**
     * True when no entry was passed. It sets the toolbar title, hides delete, and is the add flag
     * passed to updatePersonalInfoDb.
     */
    private var isAddMode = true

    override fun initData(savedInstanceState: Bundle?) {
        // The key must match the one written in start(); a null result means no entry was passed
        // and the screen adds a new entry. The entry is removed when the screen finishes.
        personalInfo = ObjectStore.get("editData", false)
        isAddMode = personalInfo == null
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.let {
            it.title = getString(if (isAddMode) R.string.add else R.string.edit)
            it.setNavigationOnClickListener { onBackPressed() }
        }
        val et_first_name = findViewById<EditText>(R.id.et_first_name).apply {
            setText(personalInfo?.name)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        val et_last_name = findViewById<EditText>(R.id.et_last_name).apply {
            setText(personalInfo?.lastname)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        val et_phone = findViewById<EditText>(R.id.et_phone).apply {
            setText(personalInfo?.phone)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        val et_email = findViewById<EditText>(R.id.et_email).apply {
            setText(personalInfo?.email)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        val et_company = findViewById<EditText>(R.id.et_company).apply {
            setText(personalInfo?.company)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        val et_address = findViewById<EditText>(R.id.et_address).apply {
            setText(personalInfo?.address)
            ViewUtils.setBackground(this, ThemeDrawables.createFocusDrawable(resources))
        }
        findViewById<TextView>(R.id.tv_delete).apply {
            text = context.getString(R.string.delete)
            visibility = if (isAddMode) View.GONE else View.VISIBLE
            setOnClickListener {
                lifecycleScope.launch {
                    personalInfo?.let {
                        AutoFillDataManager.deletePersonalInfoDb(it)
                        ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.delete_success))
                    }
                    // Runs even when personalInfo is null, so the screen always closes after the
                    // tap.
                    onBackPressed()
                }
            }
        }
        findViewById<TextView>(R.id.tv_save).apply {
            text = context.getString(R.string.save_2)
            setOnClickListener {
                // 1. 获取输入值
                val firstName = et_first_name.text.toString().trim()
                val lastName = et_last_name.text.toString().trim()
                val phone = et_phone.text.toString().trim()
                val email = et_email.text.toString().trim()
                val company = et_company.text.toString().trim()
                val address = et_address.text.toString().trim()

                // 2. 电话校验（不能为空且格式正确）
                if (phone.isBlank()) {
                    ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.phone_required))
                    return@setOnClickListener
                }
                if (!AutoFillHelper.INSTANCE.isValidValue(AutoFillHelper.FieldType.PHONE, phone)) {
                    ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.phone_format_tips_01))
                    return@setOnClickListener
                }

                // 3. 邮箱校验（不能为空且格式正确）
                if (email.isBlank()) {
                    ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.email_required))
                    return@setOnClickListener
                }
                if (!AutoFillHelper.INSTANCE.isValidValue(AutoFillHelper.FieldType.EMAIL, email)) {
                    ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.email_format_tips_01))
                    return@setOnClickListener
                }

                // 5. 更新个人资料并保存
                val info = PersonalInfoEntity(
                    firstName,
                    lastName,
                    phone,
                    email,
                    address,
                    company,
                    personalInfo?.id ?: -1L
                )
                AutoFillDataManager.updatePersonalInfoDb(isAddMode, info)
                KeyboardUtils.hideKeyboard(currentFocus, this@PersonalInfoEditActivity)
                ToastUtil.show(this@PersonalInfoEditActivity, getString(R.string.save_success))
                // 6. 返回列表
                onBackPressed()
            }
        }
    }

    override fun getStatusBarColor(): Int = BrowserHelper.getThemeBackgroundColor()

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)
    }

    override fun getLayoutId() = R.layout.activity_personal_info_edit

    override fun onDestroy() {
        // initData read the entry without removing it, so isFinishing keeps it for an instance
        // recreated after a configuration change. The identity check leaves a different object
        // alone if a later start() stored one under the same key.
        if (isFinishing && ObjectStore.get<Any>("editData", false) === personalInfo) {
            ObjectStore.get<Any>("editData", true)
        }
        super.onDestroy()
    }

    companion object Launcher {
        /**
         * The entry goes through ObjectStore instead of the Intent, so onDestroy can compare
         * against the very same instance. A null entry opens add mode.
         */
        fun start(context: Context, editData: PersonalInfoEntity? = null) {
            ObjectStore.put("editData", editData)
            context.startActivity(Intent(context, PersonalInfoEditActivity::class.java))
        }
    }
}
