/*
 * Lists saved site passwords, one row per URL. initData sets up the toolbar, empty view and
 * RecyclerView, loads the current list once, then keeps collecting urlPasswordFlow so each
 * emission replaces the rows. Tapping a row opens UrlPasswordEditActivity for that row's URL; the
 * add button opens it with no URL.
 */
package com.prisario.browser.autofill.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.autofill.PasswordListAdapter
import autofill.AutoFillDataManager
import app.browser2.BrowserHelper
import app.entity.UrlPasswordEntity
import com.prisario.browser.activity.base.WebBaseActivity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager

class UrlPasswordActivity : WebBaseActivity(), View.OnClickListener {

    private var toolbar: Toolbar? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private val adapter: PasswordListAdapter by lazy {
        PasswordListAdapter(
            ArrayList(), false, "", null, null, { item -> UrlPasswordEditActivity.start(this@UrlPasswordActivity, item.url) }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.let {
            it.title = getString(R.string.site_password_management)
            it.setNavigationOnClickListener { onBackPressed() }
        }
        emptyView = findViewById(R.id.tv_no_auto_fill)
        findViewById<View>(R.id.add_auto_fill)?.setOnClickListener(this)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView_auto_fill)?.apply {
            layoutManager = LinearLayoutManager(this@UrlPasswordActivity)
            adapter = this@UrlPasswordActivity.adapter
        }

        // After the first load, collect suspends while lifecycleScope is active, so updates keep
        // arriving until the activity is destroyed.
        lifecycleScope.launch {
            val list = AutoFillDataManager.getUrlPasswordDataList()
            showGroupedList(list)
            AutoFillDataManager.urlPasswordFlow.collect { showGroupedList(it) }
        }
    }

    override fun getStatusBarColor(): Int = BrowserHelper.getThemeBackgroundColor()

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)
        // Rebinds every row with the "initTheme" payload so rows already shown follow a theme
        // change.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "initTheme")
    }

    override fun getLayoutId(): Int = R.layout.activity_auto_fill_list

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.add_auto_fill -> UrlPasswordEditActivity.start(this)
        }
    }

    /**
     * 显示分组后的列表
     */
    private fun showGroupedList(list: List<UrlPasswordEntity>) {
        // groupBy keeps URLs in first-seen order and keeps the first entity of each group, writing
        // the group size into its status. For example, entries for a, b, a give two rows: a with
        // status 2 and b with status 1. This changes the entities in the list passed in.
        val groupedList = list.groupBy { it.url }
            .map { (_, group) ->
                group.first().also { it.status = group.size }
            }
        emptyView?.visibility = if (groupedList.isEmpty()) View.VISIBLE else View.GONE
        adapter.replaceItems(groupedList)
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, UrlPasswordActivity::class.java))
        }
    }
}
