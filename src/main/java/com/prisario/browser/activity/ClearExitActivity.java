/*
 * Edits three clear-on-exit settings, for history, cookies and cache, each shown as a checkbox
 * backed by an AppPreferences getter and setter. A setting can change in two ways. A touch on the
 * checkbox itself reaches onCheckedChanged, and a tap on the surrounding row reaches onClick,
 * which flips the box and writes the preference. initData registers the listeners first and then
 * loads the stored values into the boxes.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.browser2.AppPreferences;

import com.prisario.browser.activity.base.WebBaseActivity;

import manager.AppManager;

import org.easyweb.browser.R;

import theme.ThemeManager;

public class ClearExitActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private TextView titleView;
    private AppCompatCheckBox historyCheckBox, cookiesCheckBox, cacheCheckBox;

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setLaunchFlag(true);
        toolbar = findViewById(R.id.clear_data_tb);
        titleView = findViewById(R.id.clear_data_tb_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        historyCheckBox = findViewById(R.id.clear_data_browser_history_cb);
        cookiesCheckBox = findViewById(R.id.clear_data_cookies_cb);
        cacheCheckBox = findViewById(R.id.clear_data_cache_cb);
        historyCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);
        // These setChecked calls run after the listeners are attached, but they are not touches,
        // so the isPressed guard keeps them from writing the values back.
        historyCheckBox.setChecked(AppPreferences.getInstance().isClearHistoryOnExit());
        cookiesCheckBox.setChecked(AppPreferences.getInstance().isClearCookiesOnExit());
        cacheCheckBox.setChecked(AppPreferences.getInstance().isClearCacheOnExit());
    }

    /**
     * Colors the title with the toolbar icon color so it matches the themed toolbar; this depends
     * on initData having found titleView and toolbar.
     */
    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_exit;
    }

    /**
     * z is the new checked state; the isPressed check lets only a user's touch on the box save it,
     * and leaves changes made by setChecked in code to their caller.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int id = compoundButton.getId();
            if (id == R.id.clear_data_browser_history_cb) {
                AppPreferences.getInstance().setClearHistoryOnExit(z);
                return;
            }
            if (id == R.id.clear_data_cookies_cb) {
                AppPreferences.getInstance().setClearCookiesOnExit(z);
                return;
            }
            if (id == R.id.clear_data_cache_cb) {
                AppPreferences.getInstance().setClearCacheOnExit(z);
            }
        }
    }

    /**
     * Each row branch writes the preference itself, because its setChecked call is not a press on
     * the box and onCheckedChanged normally ignores it. The history branch sets the box before the
     * preference and the other two set it after, but the end state is the same.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.clear_data_browser_history) {
            if (this.historyCheckBox.isChecked()) {
                this.historyCheckBox.setChecked(false);
                AppPreferences.getInstance().setClearHistoryOnExit(false);
                return;
            } else {
                this.historyCheckBox.setChecked(true);
                AppPreferences.getInstance().setClearHistoryOnExit(true);
                return;
            }
        }
        if(id == R.id.clear_data_cookies) {
            if (this.cookiesCheckBox.isChecked()) {
                AppPreferences.getInstance().setClearCookiesOnExit(false);
                this.cookiesCheckBox.setChecked(false);
                return;
            } else {
                AppPreferences.getInstance().setClearCookiesOnExit(true);
                this.cookiesCheckBox.setChecked(true);
                return;
            }
        }
        if(id == R.id.clear_data_cache) {
            if (this.cacheCheckBox.isChecked()) {
                AppPreferences.getInstance().setClearCacheOnExit(false);
                this.cacheCheckBox.setChecked(false);
            } else {
                AppPreferences.getInstance().setClearCacheOnExit(true);
                this.cacheCheckBox.setChecked(true);
            }
        }
    }
}
