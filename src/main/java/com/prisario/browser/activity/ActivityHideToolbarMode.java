/*
 * Lets the user choose one of three toolbar hiding modes from rows whose check boxes act as a
 * single-choice group. initContent restores the stored index from AppSettings and tags each row
 * with its position. onClick moves the check to the tapped row, stores its index and passes a
 * MessageEvent with code 103 to EventBus.a().d. Backing out sets RESULT_OK for the caller.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.ijoysoftlib.event.MessageEvent;
import theme.ThemeManager;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.util.AppSettings;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;

public class ActivityHideToolbarMode extends ActivityBase implements View.OnClickListener {
    /**
     * optionIds[i] and optionBoxIds[i] form one option, and i is the value saved under
     * "prisario_hide_tool_bar_mode". Both arrays must keep their order.
     */
    private final int[] optionIds = {R.id.hide_tool_bar_only_address, R.id.hide_tool_bar_when_scroll,
            R.id.hide_tool_bar_never};
    private final int[] optionBoxIds = {R.id.hide_tool_bar_only_address_box, R.id.hide_tool_bar_when_scroll_box,
            R.id.hide_tool_bar_never_box};
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new HideToolbarListener(this));

        checkBoxes = new AppCompatCheckBox[optionBoxIds.length];
        AppSettings settings = AppSettings.getInstance();
        // A stored value outside 0..2 leaves every box unchecked.
        int index = settings.getInt("prisario_hide_tool_bar_mode", 0);
        for (int i = 0; i < optionBoxIds.length; i++) {
            AppCompatCheckBox checkBlock = (AppCompatCheckBox) findViewById(optionBoxIds[i]);
            checkBlock.setTag(i);
            checkBoxes[i] = checkBlock;
            if (index == i) {
                checkBlock.setChecked(true);
            }
        }

        for (int i = 0; i < optionIds.length; i++) {
            View optionView = findViewById(optionIds[i]);
            optionView.setTag(i);
            optionView.setOnClickListener(this);
        }

        adjustActionBarHeight();
        ThemeManager.getInstance().applyTheme(mToolbar);

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_hide_toolbar_mode;
    }

    @Override
    public void onBackPressed() {
        // Set before calling super so the result is in place when the activity closes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Integer viewIndex = (Integer) v.getTag();
        AppCompatCheckBox checkBox = checkBoxes[viewIndex];
        // Nothing happens when the tapped row is already checked. Otherwise, with 2 stored and row
        // 1 tapped, box 2 is unchecked and box 1 checked, and 1 is saved before the event is
        // built.
        if (!checkBox.isChecked()) {
            for (AppCompatCheckBox acb : checkBoxes) {
                if (!acb.equals(checkBox)) {
                    if (acb.isChecked()) {
                        acb.setChecked(false);
                        break;
                    }
                }
            }
            checkBox.setChecked(true);
            AppSettings.getInstance().putInt("prisario_hide_tool_bar_mode", viewIndex);
            MessageEvent event = new MessageEvent();
            event.setData(null, 103);
            EventBus.a().d(event);
        }
    }
}
