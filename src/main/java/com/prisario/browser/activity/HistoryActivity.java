/*
 * Hosts the browsing history screen. initData starts a keyboard observer that refreshes content
 * insets and places a HistoryFragment in the container under a fixed tag. The back key looks that
 * fragment up by the same tag so it can handle back before the activity does.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.bookmark.ui.HistoryFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import manager.AppManager;

import kotlin.Unit;

import app.browser2.KeyboardVisibilityObserver;

/**
 * 浏览历史记录 Activity。
 */
public class HistoryActivity extends WebBaseActivity {

    /**
     * Created in initData and released and cleared in onDestroy, so its callbacks stop with the
     * activity.
     */
    private KeyboardVisibilityObserver pageManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return org.easyweb.browser.R.layout.activity_download;
    }

    /**
     * The observer takes Kotlin callbacks that return Unit, so this refreshes the insets and
     * returns null to fit that signature.
     */
    private Unit resolveHistoryHeader() {
        updateContentInsets();
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pageManager = new KeyboardVisibilityObserver(this, fallbackBottom -> null,
                this::resolveHistoryHeader);
        AppManager.setActive(true);
        // The tag must match the one onBackPressed uses to find this fragment again.
        getSupportFragmentManager().beginTransaction().replace(org.easyweb.browser.R.id.fragment_container, new HistoryFragment(),
                "HistoryStyleAFragment").commit();
    }

    /**
     * Back is handled in stages. Select mode is left first, then an active presenter gets
     * updateEmptyState. Each stage consumes the key, and only when the fragment is missing or
     * neither case holds does the activity close.
     */
    @Override
    public void onBackPressed() {
        HistoryFragment historyFragment =
                (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        if (historyFragment != null) {
            if (historyFragment.isSelectMode()) {
                historyFragment.exitSelectMode();
                return;
            }
            if (historyFragment.isPresenterActive()) {
                historyFragment.updateEmptyState();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (pageManager != null) {
            pageManager.release();
            pageManager = null;
        }
        super.onDestroy();
    }
}
