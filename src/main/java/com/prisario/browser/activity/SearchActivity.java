/*
 * Hosts a SearchFragment in one fragment container and can ask it to start voice recognition
 * straight away. The start helpers put a boolean extra on the launch intent, initData reads it
 * back under the same key and passes it to the fragment, and the fragment's tag lets onBackPressed
 * find it again so results are cleared before the activity closes.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.SearchFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import app.utils.WindowUtils;

import theme.ThemeManager;

public class SearchActivity extends WebBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void startWithVoice(Context context, boolean autoVoice) {
        Intent intent = new Intent(context, SearchActivity.class);
        // This key must match the one read in initData, or the flag silently falls back to false.
        intent.putExtra("auto_start_voice_recognition", autoVoice);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing intent or a missing extra both give false, so plain start() opens without
        // voice.
        boolean autoVoice = getIntent() != null && getIntent().getBooleanExtra("auto_start_voice_recognition", false);
        SearchFragment fragment = SearchFragment.newInstance(autoVoice);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, SearchFragment.TAG)
                .commit();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        // Both bar styles follow the saved night-mode flag, which is read again each time the
        // system bars are applied.
        if (ThemeManager.getInstance().loadNightMode()) {
            WindowUtils.setLightStatusBar(this, false);
            WindowUtils.setNavigationBarColor(this, 0xEE111111, false);
        } else {
            WindowUtils.setLightStatusBar(this, true);
            WindowUtils.setNavigationBarColor(this, 0xFFF6F8FB, true);
        }

    }

    @Override
    public void onBackPressed() {
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        // A back press while results are showing only clears them; the activity closes on a later
        // press, or at once if the fragment is missing, not resumed or not searching.
        if (fragment != null && fragment.isResumed() && fragment.isSearching()) {
            fragment.clearResults();
            return;
        }
        super.onBackPressed();
    }
}
