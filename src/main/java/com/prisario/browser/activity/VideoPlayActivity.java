/*
 * Loads the URL passed in the "video_url" extra into a CustomWebView, under a toolbar whose
 * navigation button acts as back. start builds that intent and launches the activity.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import app.utils.WindowUtils;

public class VideoPlayActivity extends WebBaseActivity {

    /**
     * The extra key written here must match the one initData reads back.
     */
    public static void start(Context context, String path) {
        Intent intent  = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_url", path);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    /**
     * The empty override skips the base class's system bar handling; initData sets the window mode
     * itself.
     */
    @Override
    public void applySystemBars() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        WindowUtils.setFullscreenMode(this, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CustomWebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("video_url"));
    }
}
