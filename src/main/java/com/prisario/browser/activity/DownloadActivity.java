/*
 * Hosts a single DownloadFragment and passes it an optional download progress tag taken from the
 * launching intent. start opens the screen plainly, while startWithProgressTag adds the tag under
 * the same extra key that initData reads and forwards. Back presses are first offered to the
 * fragment, found by the tag used when it was added, to leave select mode or reset the type tabs
 * before the activity closes.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.DownloadFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import manager.AppManager;

public class DownloadActivity extends WebBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * The progress tag goes under "download_progress_tag", the same key initData reads and
     * forwards to the fragment.
     */
    public static void startWithProgressTag(Context context, String progressTag) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("download_progress_tag", progressTag);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setFlag(true);
        Bundle args = new Bundle();
        // Forwards the extra as is; with no extra the fragment receives a null string under the
        // same key.
        args.putString("download_progress_tag", getIntent().getStringExtra("download_progress_tag"));
        Fragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        // The fragment tag here must match the one onBackPressed looks up, or back presses skip
        // the fragment's own handling.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "DownloadStyleAFragment")
                .commit();
    }

    public void onPageIndexChanged(int tabIndex) {
    }

    /**
     * Told the number of selected downloads; this single-page host has nothing of its own that
     * shows it (the fragment's select bar does).
     */
    public void updateSelectedCount(int count) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    /**
     * Select mode is left first, then shown type tabs are reset; each consumes the press. Only
     * when neither applies, or the fragment is not found, does the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        DownloadFragment fragment = (DownloadFragment) getSupportFragmentManager().findFragmentByTag("DownloadStyleAFragment");
        if (fragment != null) {
            if (fragment.isSelectMode()) {
                fragment.exitSelectMode();
                return;
            }
            if (fragment.isTypeTabShown()) {
                fragment.resetTypeTabs();
                return;
            }
        }
        super.onBackPressed();
    }
}
