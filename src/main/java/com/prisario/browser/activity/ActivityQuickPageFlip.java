/*
 * Lets the user choose one of four quick page flip options from rows whose check boxes act as a
 * single-choice group. initContent restores the index saved in WebViewPrefs and tags each row with
 * its position. onClick moves the check, saves the tapped index and passes a MessageEvent with
 * code 102 to EventBus.a().d. Backing out sets RESULT_OK for the caller.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.ijoysoftlib.event.MessageEvent;
import theme.ThemeManager;
import com.android.webviewlib.prefs.WebViewPrefs;
import com.prisario.browser.activity.base.ActivityBase;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;

public class ActivityQuickPageFlip extends ActivityBase implements View.OnClickListener {
    /**
     * optionIds[i] and optionBoxIds[i] form one option, and i is saved under
     * "prisario_quick_page_flip_index". Keep both arrays in the same order.
     */
    private final int[] optionIds = {R.id.setting_quick_close, R.id.setting_quick_volume,
            R.id.setting_quick_left, R.id.setting_quick_right};
    private final int[] optionBoxIds = {R.id.setting_quick_close_box, R.id.setting_quick_volume_box,
            R.id.setting_quick_left_box, R.id.setting_quick_right_box};
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new QuickFlipToolbarListener(this));

        checkBoxes = new AppCompatCheckBox[optionBoxIds.length];
        WebViewPrefs settings = WebViewPrefs.getInstance();
        // Any stored index outside 0..3 leaves all four boxes unchecked.
        int index = settings.getInt("prisario_quick_page_flip_index", 0);
        for (int i = 0; i < optionBoxIds.length; i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(optionBoxIds[i]);
            checkBox.setTag(i);
            checkBoxes[i] = checkBox;
            if (index == i) {
                checkBox.setChecked(true);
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
        return R.layout.activity_quick_page_flip;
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
        // A tap on the row that is already checked does nothing. Otherwise, with 0 stored and the
        // setting_quick_right row (tag 3) tapped, box 0 is unchecked, box 3 checked, 3 saved and
        // event 102 built.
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
            WebViewPrefs.getInstance().putInt("prisario_quick_page_flip_index", viewIndex);
            MessageEvent event = new MessageEvent();
            event.setData(null, 102);
            EventBus.a().d(event);
        }
    }
}
