/*
 * Settings screen with three on/off choices, history, cookies and cache, each kept as a flag in
 * AppSettings. initContent wires each check box and its surrounding row, then restores the boxes
 * from the stored flags. A tap on a box and a tap on its row both update the flag. The row handler
 * flips the box and writes the flag itself. The box handler acts only on changes the user pressed,
 * so it ignores the setChecked calls made by initContent and onClick.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import theme.ThemeManager;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.util.AppSettings;

import org.easyweb.browser.R;

public class ActivityClearExit extends ActivityBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private AppCompatCheckBox historyCheckBox, cookiesCheckBox, cacheCheckBox;

    @Override
    public final void applyTheme() {
        super.applyTheme();
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        mToolbar.a(new ClearExitToolbarListener(this));

        historyCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_browser_history_cb);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies_cb);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache_cb);
        // The listeners are attached before the boxes are restored below. The isPressed check in
        // onCheckedChanged keeps that restore from writing back to AppSettings.
        historyCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);

        historyCheckBox.setChecked(AppSettings.getInstance().isClearHistoryOnExit());
        cookiesCheckBox.setChecked(AppSettings.getInstance().isClearCookiesOnExit());
        cacheCheckBox.setChecked(AppSettings.getInstance().isClearCacheOnExit());

        adjustActionBarHeight();
        ThemeManager.getInstance().applyTheme(mToolbar);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_clear_exit;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made by pressing the box itself are saved here. Changes from setChecked in
        // initContent or onClick arrive unpressed and are skipped, since those paths already hold
        // or write the flag.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.clear_data_browser_history_cb:
                    AppSettings.getInstance().setClearHistoryOnExit(isChecked);
                    break;
                case R.id.clear_data_cookies_cb:
                    AppSettings.getInstance().setClearCookiesOnExit(isChecked);
                    break;
                case R.id.clear_data_cache_cb:
                    AppSettings.getInstance().setClearCacheOnExit(isChecked);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A row tap toggles its box and stores the new state directly. For example, with cookies
        // checked, tapping the cookies row writes false and unchecks the box. The order of the two
        // calls differs between cases but leaves the same result.
        switch (v.getId()) {
            case R.id.clear_data_browser_history:
                if (historyCheckBox.isChecked()) {
                    historyCheckBox.setChecked(false);
                    AppSettings.getInstance().setClearHistoryOnExit(false);
                } else {
                    historyCheckBox.setChecked(true);
                    AppSettings.getInstance().setClearHistoryOnExit(true);
                }
                break;
            case R.id.clear_data_cookies:
                if (cookiesCheckBox.isChecked()) {
                    AppSettings.getInstance().setClearCookiesOnExit(false);
                    cookiesCheckBox.setChecked(false);
                } else {
                    AppSettings.getInstance().setClearCookiesOnExit(true);
                    cookiesCheckBox.setChecked(true);
                }
                break;
            case R.id.clear_data_cache:
                if (cacheCheckBox.isChecked()) {
                    AppSettings.getInstance().setClearCacheOnExit(false);
                    cacheCheckBox.setChecked(false);
                } else {
                    AppSettings.getInstance().setClearCacheOnExit(true);
                    cacheCheckBox.setChecked(true);
                }
                break;
        }
    }
}
