/*
 * Lets the user choose one of three toolbar-hiding modes, shown as a set of checkboxes where
 * exactly one is checked. The stored mode, an index 0 to 2 under "prisario_hide_tool_bar_mode",
 * checks its box on start; tapping a row checks that box, unchecks the previous one, saves the
 * index and posts a MessageEvent on the default EventBus. Leaving through back always reports
 * RESULT_OK to the caller.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import manager.AppManager;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

import app.browser2.AppPreferences;

import theme.ThemeManager;

public class HideToolbarModeActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Rows and boxes are matched by position: row i toggles box i, so the two arrays must keep the
     * same length and order.
     */
    private final int[] modeButtonIds = {
            R.id.hide_tool_bar_only_address,
            R.id.hide_tool_bar_when_scroll,
            R.id.hide_tool_bar_never
    };
    private final int[] modeBoxIds = {
            R.id.hide_tool_bar_only_address_box,
            R.id.hide_tool_bar_when_scroll_box,
            R.id.hide_tool_bar_never_box
    };
    private AppCompatCheckBox[] modeCheckBoxes;

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setFlag(true);
        toolbar = findViewById(R.id.toolbar);
        // The whole toolbar, not just its navigation icon, acts as back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        modeCheckBoxes = new AppCompatCheckBox[modeBoxIds.length];
        // A stored value outside 0 to 2 leaves every box unchecked.
        int mode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
        for (int i = 0; i < modeBoxIds.length; i++) {
            AppCompatCheckBox checkBox = findViewById(modeBoxIds[i]);
            checkBox.setTag(i);
            modeCheckBoxes[i] = checkBox;
            if (mode == i) {
                checkBox.setChecked(true);
            }
        }
        for (int i = 0; i < modeButtonIds.length; i++) {
            View button = findViewById(modeButtonIds[i]);
            // The index tag is what onClick uses to find the matching checkbox.
            button.setTag(i);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hide_toolbar_mode;
    }

    /**
     * RESULT_OK is set on every back press, whether or not the mode changed.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Tapping the mode already checked does nothing, so no save or event is repeated. Otherwise
     * the first other checked box is cleared, which is enough while only one box is ever checked.
     */
    @Override
    public void onClick(View v) {
        Integer mode = (Integer) v.getTag();
        AppCompatCheckBox checkBox = modeCheckBoxes[mode];
        if (checkBox.isChecked()) {
            return;
        }
        for (AppCompatCheckBox otherBox : modeCheckBoxes) {
            if (!otherBox.equals(checkBox)) {
                if (otherBox.isChecked()) {
                    otherBox.setChecked(false);
                    break;
                }
            }
        }
        checkBox.setChecked(true);
        AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", mode);
        MessageEvent messageEvent = new MessageEvent();
        // Posted after the new mode is saved, so a subscriber reading the preference sees the new
        // value.
        messageEvent.set(null, 103);
        EventBus.getDefault().post(messageEvent);
    }
}
