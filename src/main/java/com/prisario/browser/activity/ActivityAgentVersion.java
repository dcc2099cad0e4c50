/*
 * Lets the user pick one of two web view agent options, shown as rows whose check boxes behave as
 * a single-choice group. initContent reads the saved index from WebViewPrefs, checks the matching
 * box and tags each row with its position. onClick uses that tag to move the check, store the new
 * index and pass a MessageEvent with code 101 to EventBus.a().d. Backing out reports RESULT_OK to
 * the caller.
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

public class ActivityAgentVersion extends ActivityBase implements View.OnClickListener {
    /**
     * viewIds[i] and boxIds[i] form one option, and i is the value saved under
     * "prisario_web_view_agent". Reordering either array changes what saved values mean.
     */
    private final int[] viewIds = {R.id.mobile_version, R.id.desktop_version};
    private final int[] boxIds = {R.id.mobile_version_box, R.id.desktop_version_box};
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new AgentToolbarListener(this));

        checkBoxes = new AppCompatCheckBox[boxIds.length];
        WebViewPrefs settings = WebViewPrefs.getInstance();
        // If the stored index is outside 0..1, the loop below checks no box.
        int index = settings.getInt("prisario_web_view_agent", 0);
        for (int i = 0; i < boxIds.length; i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(boxIds[i]);
            checkBox.setTag(i);
            checkBoxes[i] = checkBox;
            if (i == index) {
                checkBox.setChecked(true);
            }
        }

        for (int i = 0; i < viewIds.length; i++) {
            View optionView = findViewById(viewIds[i]);
            optionView.setTag(i);
            optionView.setOnClickListener(this);
        }

        adjustActionBarHeight();
        ThemeManager.getInstance().applyTheme(mToolbar);

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_agent_version;
    }

    @Override
    public void onBackPressed() {
        // Set before calling super so the result is already in place when the activity closes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The tag read here is the one set on the option row in initContent, so it indexes
        // checkBoxes directly.
        Integer viewIndex = (Integer) v.getTag();
        AppCompatCheckBox checkBox = checkBoxes[viewIndex];
        // Tapping the row that is already checked does nothing: nothing is written and no event is
        // sent. Otherwise, with 0 saved and the desktop row (tag 1) tapped, box 0 is unchecked,
        // box 1 checked and 1 stored. The loop can stop at the first other checked box because
        // this screen keeps at most one box checked.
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
            WebViewPrefs.getInstance().putInt("prisario_web_view_agent", viewIndex);
            MessageEvent event = new MessageEvent();
            event.setData(null, 101);
            EventBus.a().d(event);
        }
    }
}
