/*
 * Shows the saved credit cards as a list, opens the edit screen for a tapped card or for a new
 * one, and keeps the list in step with the autofill data manager. initData wires the views and
 * starts a coroutine that first shows the current card list and then applies each list emitted by
 * the card flow. The lazily built adapter and the empty view are shared state, and updateList is
 * the only place in this screen that changes what they show.
 */
package com.prisario.browser.autofill.activity

import app.autofill.CreditCardAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autofill.AutoFillDataManager
import app.browser2.BrowserHelper
import com.prisario.browser.activity.base.WebBaseActivity
import app.entity.CreditCardEntity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager

class CreditCardActivity : WebBaseActivity(), View.OnClickListener {
    private var toolbar: Toolbar? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Built on first use, which is whichever of applySystemBars or initData touches it first; a
     * tap on a row opens the edit screen with that row's entity.
     */
    private val adapter by lazy {
        CreditCardAdapter(ArrayList(), { entity ->
            CreditCardEditActivity.start(this, entity)
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_auto_fill_list
    override fun getStatusBarColor(): Int = BrowserHelper.getThemeBackgroundColor()

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)
        // Rebinds every current row with the "initTheme" payload so the adapter can restyle rows
        // without reloading them; with no rows yet the range is empty and nothing is rebound.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "initTheme")
    }

    override fun initData(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(R.string.cards))
            setNavigationOnClickListener { onBackPressed() }
        }
        emptyView = findViewById(R.id.tv_no_auto_fill)
        findViewById<View>(R.id.add_auto_fill)?.setOnClickListener(this)
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerView_auto_fill)?.apply {
            layoutManager = LinearLayoutManager(this@CreditCardActivity)
            adapter = this@CreditCardActivity.adapter
        }
        // The coroutine is bound to the activity lifecycle, so collect keeps running until the
        // activity is destroyed; the direct load fills the screen before the flow's first
        // emission.
        lifecycleScope.launch {
            updateList(AutoFillDataManager.getCreditCardDataList())
            AutoFillDataManager.creditCardFlow.collect {
                updateList(it)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A null entity makes the edit screen open in add mode.
            R.id.add_auto_fill -> CreditCardEditActivity.start(this, entity = null)
        }
    }

    private fun updateList(list: List<CreditCardEntity>) {
        // For example, an empty list shows the empty view and a list of two cards hides it; the
        // adapter gets the list in both cases.
        emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        adapter.setItems(list)
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, CreditCardActivity::class.java))
        }
    }
}
