/*
 * Lets the user add, edit and delete the saved username and password entries for one site. The
 * site comes from an intent extra. initData fills a PasswordListAdapter either with the stored
 * entries whose url matches exactly or with one blank row. The adapter's callbacks report deletes
 * and saves back to this screen. Edits build up inside the adapter and are written to
 * AutoFillDataManager only in onBackPressed, so every way of leaving the screen goes through that
 * method.
 */
package com.prisario.browser.autofill.activity

import app.autofill.PasswordListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autofill.AutoFillDataManager
import app.browser2.BrowserHelper
import com.prisario.browser.activity.base.WebBaseActivity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager
import app.utils.KeyboardUtils
import app.utils.ToastUtil

class UrlPasswordEditActivity : WebBaseActivity(), View.OnClickListener {

    /**
     * A missing or null extra becomes an empty string. A blank url makes the toolbar read "add"
     * instead of "edit".
     */
    private val url by lazy { intent.getStringExtra("url").orEmpty() }
    /**
     * The first callback runs after a delete and the second after a save. Both do nothing unless
     * the lifecycle is at least STARTED, so no toast or navigation happens while the screen is
     * stopped.
     */
    private val adapter: PasswordListAdapter by lazy {
        PasswordListAdapter(
            ArrayList(), true,
            url,
            {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    ToastUtil.show(this, getString(R.string.delete_success))
                    KeyboardUtils.hideKeyboard(currentFocus, this)
                    // Deleting the last row closes the screen through onBackPressed, which still
                    // saves the pending changes first.
                    if (adapter.itemCount == 0) {
                        onBackPressed()
                    }
                }
            },
            {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    ToastUtil.show(this, getString(R.string.save_success))
                    KeyboardUtils.hideKeyboard(currentFocus, this)
                    if (adapter.isNewEntry()) {
                        onBackPressed()
                    }
                }
            }, null
        )
    }

    private var toolbar: Toolbar? = null
    private var scrollView: NestedScrollView? = null
    private var recyclerView: RecyclerView? = null
    private var urlEdit: EditText? = null

    override fun initData(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.let {
            it.title = getString(if (url.isBlank()) R.string.add else R.string.edit)
            it.setNavigationOnClickListener { onBackPressed() }
        }
        scrollView = findViewById(R.id.scroll_view)
        recyclerView = findViewById(R.id.recyclerView_auto_fill)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@UrlPasswordEditActivity)
            // The list sits inside the NestedScrollView, so turning off its own nested scrolling
            // lets the outer view scroll all rows as one.
            isNestedScrollingEnabled = false
            adapter = this@UrlPasswordEditActivity.adapter
        }
        findViewById<View>(R.id.add_auto_fill)?.apply {
            // The add button and the URL field below are shown only when the adapter does not
            // report a new entry.
            visibility = if (adapter.isNewEntry()) View.GONE else View.VISIBLE
            setOnClickListener(this@UrlPasswordEditActivity)
        }
        findViewById<View>(R.id.layout_url)?.apply {
            visibility = if (adapter.isNewEntry()) View.GONE else View.VISIBLE
        }
        urlEdit = findViewById(R.id.et_url)
        urlEdit?.setText(url)
        findViewById<View>(R.id.tv_save).setOnClickListener(this)
        if (adapter.isNewEntry()) {
            adapter.addBlankItem()
        } else {
            // Load the saved entries belonging to this site
            lifecycleScope.launch {
                // Only entries whose url equals the extra exactly are shown. If none match, a
                // blank row is added so there is still something to fill in.
                val list = AutoFillDataManager.getUrlPasswordDataList().filter { it.url == url }
                if (list.isEmpty()) {
                    adapter.addBlankItem()
                } else {
                    adapter.replaceItems(list)
                }
            }
        }
    }

    override fun getStatusBarColor(): Int {
        return BrowserHelper.getThemeBackgroundColor()
    }

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)
        // Runs after the toolbar theme is applied. It rebinds every row with the "initTheme"
        // payload, and a count of zero rebinds nothing.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "initTheme")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_url_password_edit
    }

    override fun onBackPressed() {
        if (adapter.hasChanges()) {
            // Added, modified and deleted items go to the database in one call. The change set is
            // cleared before super finishes the activity, so a repeated back press does not write
            // them twice.
            AutoFillDataManager.updateUrlPasswordDb(
                adapter.getAddedItems(),
                adapter.getModifiedItems(),
                adapter.getDeletedIds()
            )
            adapter.clearChanges()
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_auto_fill -> {
                adapter.addBlankItem()
                scrollView?.run {
                    // The scroll is posted so it runs after the new row is laid out. Scrolling
                    // right away would stop at the old bottom.
                    post {
                        scrollView?.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }

            R.id.tv_save -> {
                // This local shadows the url property. Surrounding spaces are trimmed, and a blank
                // value stops the save with a message.
                val url = urlEdit?.text.toString().trim()
                if (url.isBlank()) {
                    ToastUtil.show(this, getString(R.string.site_required))
                    return
                }
                // Only the adapter's filter URL is updated here. The database write still waits
                // for onBackPressed.
                adapter.setFilterUrl(url)
                ToastUtil.show(this, getString(R.string.save_success))
                KeyboardUtils.hideKeyboard(currentFocus, this)
            }
        }
    }

    companion object {
        /**
         * A null url opens the screen in its empty-url "add" state.
         */
        fun start(context: Context, url: String? = null) {
            val intent = Intent(context, UrlPasswordEditActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

}
