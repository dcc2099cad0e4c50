/*
 * Hosts one OfflineFileFragment in the container of the download layout; start launches it from
 * any Context. A back press first leaves the fragment's selection mode, and only a later back
 * press closes the activity.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.OfflineFileFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import manager.AppManager;

import org.easyweb.browser.R;

public class OfflineWebActivity extends WebBaseActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, OfflineWebActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setState(true);
        // The tag must match the string looked up in onBackPressed, or the fragment would not be
        // found there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                new OfflineFileFragment(), "OfflineWebStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        OfflineFileFragment fragment = (OfflineFileFragment) getSupportFragmentManager().findFragmentByTag("OfflineWebStyleAFragment");
        // If the fragment is missing or not selecting, normal back handling closes the screen.
        if (fragment != null && fragment.isSelectMode()) {
            fragment.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }
}
