/*
 * Hosts TabManagerFragment under a fixed tag and passes back presses through it. A back press
 * first lets the fragment leave its search mode. Once no tabs are left, back saves the tab state,
 * clears exit data and resets application state through AppManager instead of simply closing. Bar
 * colors follow no-trace mode first and night mode second, and tab state is saved whenever the
 * activity stops without finishing.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.TabManagerFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import browser.holder.HomeShortcutHolder;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.base.MyApplication;

import org.easyweb.browser.R;

import app.utils.WindowUtils;

import app.webview.NoTraceMode;

import app.search.WebViewManager;

import manager.AppManager;

import app.browser2.BrowserUtils2;

import theme.ThemeManager;

public class TabManagerActivity extends WebBaseActivity {

    private void closeAllTabs() {
        // The runnable goes through AppManager.execute and runs three steps in order: save tab
        // state, clear data on exit, then reset MyApplication.
        AppManager.execute(this, new Runnable() {
            @Override
            public void run() {
                WebViewManager.getInstance().saveState();
                BrowserUtils2.clearDataOnExit(TabManagerActivity.this);
                MyApplication.resetState();
            }
        });
    }

    /**
     * Opens only when both a current tab and the page listener (which the tab pages need) exist;
     * otherwise the call does nothing.
     */
    public static void start(Context context) {
        if (WebViewManager.getInstance().getCurrentTab() != null && WebViewManager.getInstance().getListener() != null) {
            HomeShortcutHolder.updateStrings(context);
            context.startActivity(new Intent(context, TabManagerActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This tag string must match the one onBackPressed uses to find the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new TabManagerFragment(), "TabManagerFragment")
                .commit();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        applyTheme();
        // The background is skipped while contentView is null.
        if (contentView != null) {
            TabManagerFragment.applyBackgroundColor(contentView);
        }
    }

    public void applyTheme() {
        // No-trace mode takes precedence and returns early, so night mode is ignored while it is
        // enabled.
        if (NoTraceMode.getInstance().isEnabled()) {
            WindowUtils.setLightStatusBar(this, false);
            WindowUtils.setNavigationBarColor(this, 0xFF27253B, false);
            return;
        }

        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        if (nightMode) {
            WindowUtils.setLightStatusBar(this, false);
            WindowUtils.setNavigationBarColor(this, 0xFF242527, false);
        } else {
            WindowUtils.setLightStatusBar(this, true);
            WindowUtils.setNavigationBarColor(this, 0xFFF4F6F7, true);
        }
    }

    @Override
    public void onBackPressed() {
        TabManagerFragment fragment = (TabManagerFragment) getSupportFragmentManager().findFragmentByTag("TabManagerFragment");
        if (fragment != null) {
            // A false result from exitSearch means the press was used up inside the fragment, so
            // nothing else happens.
            if (!fragment.exitSearch()) {
                return;
            }
            // With zero tabs left, super is not called; closeAllTabs handles the exit.
            if (fragment.getCurrentTabCount() == 0) {
                closeAllTabs();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // When finishing, state isn't saved here; on the zero-tab path, closeAllTabs saves it.
        if (!isFinishing()) {
            WebViewManager.getInstance().saveState();
        }
        super.onStop();
    }
}
