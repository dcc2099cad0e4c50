/*
 * Privacy settings with four checkboxes backed by WebPrefs: save passwords, enable cookies,
 * restore private pages and restore pages. initData attaches one shared listener before setting
 * each box from its stored value. For cookies, a change updates both the stored flag and the
 * WebView cookie setting through WebViewSettings.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import manager.AppManager;

import org.easyweb.browser.R;

import app.webview.WebViewSettings;

import app.prefs.WebPrefs;

import theme.ThemeManager;

public class PrivacyActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setState(true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatCheckBox saveCheckBox = findViewById(R.id.setting_save_password);
        // There is no isPressed guard in onCheckedChanged. If the stored value differs from the
        // box's starting state, setChecked fires the listener, which stores the same value again.
        saveCheckBox.setOnCheckedChangeListener(this);
        // With no stored value, saving passwords defaults to on, while restoring private pages
        // below defaults to off.
        saveCheckBox.setChecked(WebPrefs.getInstance().getBoolean("prisario_save_password", true));

        AppCompatCheckBox enableCheckBox = findViewById(R.id.setting_enable_cookies);
        enableCheckBox.setOnCheckedChangeListener(this);
        enableCheckBox.setChecked(WebPrefs.getInstance().isCookiesEnabled());

        AppCompatCheckBox restoreNoTraceWebCheckBox = findViewById(R.id.setting_restore_last_private);
        restoreNoTraceWebCheckBox.setOnCheckedChangeListener(this);
        restoreNoTraceWebCheckBox.setChecked(WebPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", false));

        AppCompatCheckBox restoreCheckBox = findViewById(R.id.setting_restore_last);
        restoreCheckBox.setOnCheckedChangeListener(this);
        restoreCheckBox.setChecked(WebPrefs.getInstance().isRestoreTraceWeb());
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An id that matches none of the four boxes is ignored.
        int id = buttonView.getId();
        if (id == R.id.setting_save_password) {
            WebPrefs.getInstance().putBoolean("prisario_save_password", isChecked);
        } else if (id == R.id.setting_enable_cookies) {
            // Both steps are needed: the preference keeps the choice, and WebViewSettings applies
            // it to the WebView right away.
            WebPrefs.getInstance().setCookiesEnabled(isChecked);
            WebViewSettings.setAcceptCookies(this, isChecked);
        } else if (id == R.id.setting_restore_last_private) {
            WebPrefs.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
        } else if (id == R.id.setting_restore_last) {
            WebPrefs.getInstance().setRestoreTraceWeb(isChecked);
        }
    }
}
