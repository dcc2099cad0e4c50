/*
 * Base class for settings screens: a toolbar above a vertical list of SettingItem rows shown by
 * ListItemAdapter. Subclasses fill the shared items list once in populateItems during initData. On
 * each later resume, every item re-reads its value and all rows are rebound. A preferenceChanged
 * flag, set by a subclass or by a child screen's result, is returned to the caller as a
 * "PreferenceChanged" extra on finish, so a change made in nested settings screens reaches the
 * first one.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemAdapter;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import setting.SettingItem;

import app.browser2.BrowserHelper;

import device.DeviceStateUtil;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingBaseActivity extends WebBaseActivity {

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;
    protected ListItemAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and subclasses add to it in populateItems
     * before the adapter is created.
     */
    protected final List<SettingItem> items = new ArrayList<>();
    private boolean preferenceChanged = false;
    private boolean firstResume = true;

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void refreshItemValues() {
        // The first onResume follows initData, where the items were just built, so it is skipped.
        // Later resumes, such as returning from a child screen, refresh the values.
        if (firstResume) {
            firstResume = false;
        } else {
            for (SettingItem item : items) {
                item.refreshValue();
            }
            // Rebinds every row and tags the change with the "RefreshValue" payload; refreshUI
            // uses "RefreshUI" instead.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "RefreshValue");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getTitleText());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        recyclerView = findViewById(R.id.settings_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is built, so the adapter starts with the full list.
        populateItems(items);

        adapter = new ListItemAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getStatusBarColor() {
        return BrowserHelper.getDefaultBackground();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyToToolbar(toolbar);
    }

    protected String getTitleText() {
        return getResources().getString(R.string.setting);
    }

    protected abstract void populateItems(List<SettingItem> items);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_base;
    }

    public void setPreferenceChanged(boolean changed) {
        this.preferenceChanged = changed;
    }

    @Override
    public void finish() {
        // A result is set only when something changed. Otherwise the caller gets Android's default
        // result, RESULT_CANCELED, with no data.
        if (preferenceChanged) {
            Intent i = new Intent();
            i.putExtra("PreferenceChanged", preferenceChanged);
            setResult(RESULT_OK, i);
        }
        super.finish();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "RefreshUI");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's true flag marks this screen as changed too. A false flag never clears an
        // earlier true.
        if (resultCode == RESULT_OK && data != null) {
            boolean changed = data.getBooleanExtra("PreferenceChanged", false);
            if (changed) {
                setPreferenceChanged(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItemValues();
        BrowserHelper.onBookmarksBound(recyclerView, items);
    }

    @Override
    public boolean isStatusBarSupported() {
        // The status bar and navigation bar checks share the same condition.
        return DeviceStateUtil.isSupported() && DeviceStateUtil.isEnabled();
    }

    @Override
    public boolean isNavigationBarSupported() {
        return DeviceStateUtil.isSupported() && DeviceStateUtil.isEnabled();
    }
}
