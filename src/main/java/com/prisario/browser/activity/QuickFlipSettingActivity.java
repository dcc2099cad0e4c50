/*
 * Quick page flip settings. A switch turns the feature on, and three rows pick the flip mode. Both
 * are stored in WebPrefs, with app config values as defaults. flipEnabled and flipIndex mirror the
 * stored values. Each change writes WebPrefs first, then the rows are recolored so the chosen one
 * uses the accent color. Index 1 means volume, 2 left and 3 right.
 */
package com.prisario.browser.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser2.ThemeDrawables;

import app.prefs.WebPrefs;

import manager.AppManager;

import config.AppConfigHolder;

import org.easyweb.browser.R;

import theme.ThemeManager;

public class QuickFlipSettingActivity extends WebBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * The order puts the volume, left and right titles at positions 1 to 3, matching the flip
     * indices those rows set in onClick.
     */
    public final static int[] SETTING_TITLE_RES_IDS = new int[]{R.string.setting_quick_close,
            R.string.setting_quick_volume, R.string.setting_quick_left, R.string.setting_quick_right};

    private Toolbar toolbar;
    private TextView titleView;
    private SwitchCompat flipSwitch;
    private View selectModeLayout;
    private ViewGroup volumeLayout, leftLayout, rightLayout;
    private boolean flipEnabled;
    private int flipIndex;

    /**
     * Tints only direct ImageView and TextView children. The selected row uses the accent color;
     * otherwise the color is white in night mode and 0xCC000000 (about 80% opaque black) by day.
     */
    private void tintChildren(ViewGroup layout, boolean selected) {
        int tintColor;
        if (selected) {
            tintColor = ThemeManager.getInstance().getAccentColor();
        } else {
            tintColor = ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xCC000000;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(tintColor);
            }
        }
    }

    /**
     * Index 2 highlights the left row and 3 the right row. Any other value highlights the volume
     * row. A stored 0 is rewritten to 1 and saved, so the volume row becomes the saved choice once
     * the section is shown. A value such as 5 is highlighted as volume but stays stored as 5.
     */
    private void applyFlipMode() {
        if (flipIndex == 2) {
            tintChildren(volumeLayout, false);
            tintChildren(leftLayout, true);
            tintChildren(rightLayout, false);
        } else if (flipIndex == 3) {
            tintChildren(volumeLayout, false);
            tintChildren(leftLayout, false);
            tintChildren(rightLayout, true);
        } else {
            tintChildren(volumeLayout, true);
            tintChildren(leftLayout, false);
            tintChildren(rightLayout, false);

            if (flipIndex == 0) {
                flipIndex = 1;
                WebPrefs.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
            }
        }
    }

    /**
     * Rows are recolored only when flipping is on. While the section is hidden, flipIndex is left
     * untouched.
     */
    private void updateSelectModeVisibility() {
        if(flipEnabled) {
            selectModeLayout.setVisibility(View.VISIBLE);
            applyFlipMode();
        } else {
            selectModeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setState(true);

        // Stored values win. The config values are used only when a key has never been written.
        flipEnabled = WebPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable",
                AppConfigHolder.getInstance().getConfig().quickPageFlipEnabled);
        flipIndex = WebPrefs.getInstance().getInt("prisario_quick_page_flip_index",
                AppConfigHolder.getInstance().getConfig().quickPageFlipIndex);

        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flipSwitch = findViewById(R.id.quick_flip_switch);
        // setChecked runs before the listener is attached, so it raises no callback. The isPressed
        // guard would block it anyway.
        flipSwitch.setChecked(flipEnabled);
        flipSwitch.setOnCheckedChangeListener(this);

        selectModeLayout = findViewById(R.id.quick_flip_select_mode_layout);
        volumeLayout = findViewById(R.id.quick_volume_layout);
        volumeLayout.setOnClickListener(this);
        leftLayout = findViewById(R.id.quick_left_layout);
        leftLayout.setOnClickListener(this);
        rightLayout = findViewById(R.id.quick_right_layout);
        rightLayout.setOnClickListener(this);

        // Must run after all layouts above are found, because it reads and tints them.
        updateSelectModeVisibility();
    }

    @Override
    public int getStatusBarColor() {
        // Uses the same night and day colors that applySystemBars gives the root view, so the
        // status bar blends with the background.
        return ThemeManager.getInstance().loadNightMode() ? 0xEE111111 : 0xFFF6F8FB;
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();

        View root = findViewById(R.id.setting_root);
        if (root != null) {
            root.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0XEE111111 : 0XFFF6F8FB);
        }

        // Both setting cards get the same night or day background drawable.
        int settingItemBackground = ThemeManager.getInstance().loadNightMode() ? R.drawable.bg_setting_item_night : R.drawable.bg_setting_item_day;
        findViewById(R.id.quick_flip_switch_layout).setBackgroundResource(settingItemBackground);
        findViewById(R.id.quick_flip_mode_layout).setBackgroundResource(settingItemBackground);

        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
        ThemeDrawables.tintSwitches(flipSwitch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_flip_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only touches count; programmatic changes neither store the flag nor change visibility.
        if (!buttonView.isPressed()) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.quick_flip_switch) {
            flipEnabled = isChecked;
            WebPrefs.getInstance().putBoolean("prisario_quick_page_flip_enable", flipEnabled);
            updateSelectModeVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quick_volume_layout) {
            flipIndex = 1;
        } else if (id == R.id.quick_left_layout) {
            flipIndex = 2;
        } else if (id == R.id.quick_right_layout) {
            flipIndex = 3;
        }
        // Only the three row layouts use this listener, so flipIndex is always 1, 2 or 3 here. It
        // is saved before applyFlipMode recolors the rows.
        WebPrefs.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
        applyFlipMode();
    }
}
