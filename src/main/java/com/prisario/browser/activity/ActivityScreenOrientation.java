/*
 * Lets the user choose a screen orientation mode from three rows acting as a single-choice group.
 * The chosen index is stored in AppSettings under screen_orientation_mode and applied at once
 * through ScreenOrientationUtil.setScreenOrientation. No event is sent. Backing out sets RESULT_OK
 * for the caller.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;

import theme.ThemeManager;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.util.AppSettings;
import com.prisario.browser.util.ScreenOrientationUtil;

import org.easyweb.browser.R;

public class ActivityScreenOrientation extends ActivityBase implements View.OnClickListener {
    /**
     * optionIds[i] and optionBoxIds[i] form one option, in the order setting_screen_auto,
     * portrait, landscape. The index i is both the stored value and the argument to
     * ScreenOrientationUtil, so reordering either array changes what stored values mean.
     */
    private final int[] optionIds = {R.id.setting_screen_auto, R.id.setting_screen_portrait,
            R.id.setting_screen_landscape};
    private final int[] optionBoxIds = {R.id.setting_screen_auto_box, R.id.setting_screen_portrait_box,
            R.id.setting_screen_landscape_box};
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new ScreenToolbarListener(this));

        checkBoxes = new AppCompatCheckBox[optionBoxIds.length];
        AppSettings settings = AppSettings.getInstance();
        // A stored value outside 0..2 leaves no box checked.
        int index = settings.getInt("screen_orientation_mode", 0);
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
        return R.layout.activity_screen_orientation;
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
        // A tap on the checked row does nothing. Otherwise, with 0 stored and the landscape row
        // tapped, box 0 is unchecked and box 2 checked, then 2 is stored and passed to
        // setScreenOrientation.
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
            AppSettings.getInstance().putInt("screen_orientation_mode", viewIndex);
            ScreenOrientationUtil.setScreenOrientation(this, viewIndex);
        }
    }
}
