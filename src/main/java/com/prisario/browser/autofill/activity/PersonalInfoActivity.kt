/*
 * Lists the saved personal information entries and sends the user to the edit screen, either for a
 * tapped entry or with no entry for a new one. Setup in initData finds the views, attaches the
 * adapter and launches a coroutine that shows the current entries and then follows the personal
 * information flow. Every change in content goes through updateList, which updates the empty view
 * and the adapter together, so the two always agree.
 */
package com.prisario.browser.autofill.activity

import app.autofill.PersonalInfoAdapter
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
import app.entity.PersonalInfoEntity
import kotlinx.coroutines.launch
import org.easyweb.browser.R
import theme.ThemeManager

class PersonalInfoActivity : WebBaseActivity(), View.OnClickListener {
    private var toolbar: Toolbar? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Lazy, so the first of applySystemBars or initData creates it; the row callback forwards the
     * tapped entity to the edit screen.
     */
    private val adapter by lazy {
        PersonalInfoAdapter(ArrayList(), { entity ->
            PersonalInfoEditActivity.start(this, entity)
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_auto_fill_list
    override fun getStatusBarColor(): Int = BrowserHelper.getThemeBackgroundColor()

    override fun applySystemBars() {
        super.applySystemBars()
        ThemeManager.getInstance().applyToToolbar(toolbar)

        // The "initTheme" payload lets the adapter restyle bound rows in place; when the adapter
        // is still empty, the range covers zero items.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "initTheme")
    }

    override fun initData(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(R.string.personal_information))
            setNavigationOnClickListener { onBackPressed() }
        }
        emptyView = findViewById(R.id.tv_no_auto_fill)
        findViewById<View>(R.id.add_auto_fill)?.setOnClickListener(this)
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerView_auto_fill)?.apply {
            layoutManager = LinearLayoutManager(this@PersonalInfoActivity)
            adapter = this@PersonalInfoActivity.adapter
        }
        // Runs in lifecycleScope, so the collection stops when the activity is destroyed; the
        // direct load means the list is filled even before the flow emits.
        lifecycleScope.launch {
            updateList(AutoFillDataManager.getPersonalInfoDataList())
            AutoFillDataManager.personalInfoFlow.collect {
                updateList(it)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Passes no entry to the edit screen.
            R.id.add_auto_fill -> PersonalInfoEditActivity.start(this, editData = null)
        }
    }

    private fun updateList(list: List<PersonalInfoEntity>) {
        // Zero entries shows the empty view; any entries hide it, for example three entries set it
        // to GONE.
        emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        adapter.setItems(list)
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonalInfoActivity::class.java))
        }
    }
}
