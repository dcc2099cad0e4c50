/*
 * Lets the user choose between the mobile and desktop web view agent, with two check boxes that
 * act as a single choice. initData checks the box at the index stored in WebPrefs, and clicking a
 * row saves the new index and posts a MessageEvent so that listeners can react.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import org.greenrobot.eventbus.EventBus;

import app.prefs.WebPrefs;

import event.MessageEvent;

import theme.ThemeManager;

public class AgentVersionActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * These are parallel arrays: index 0 is mobile and 1 is desktop. That index is the value saved
     * under "prisario_web_view_agent".
     */
    private final int[] versionViewIds = {R.id.mobile_version, R.id.desktop_version};
    private final int[] versionBoxIds = {R.id.mobile_version_box, R.id.desktop_version_box};
    private AppCompatCheckBox[] checkBoxes;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agent_version;
    }

    @Override
    protected void initData(Bundle bundle) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // A click anywhere on the toolbar, not only on its navigation icon, goes back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        checkBoxes = new AppCompatCheckBox[versionBoxIds.length];
        // A missing preference gives 0, the mobile entry; a stored value outside 0..1 leaves both
        // boxes unchecked.
        int currentCheck = WebPrefs.getInstance().getInt("prisario_web_view_agent", 0);
        for (int i = 0; i < versionBoxIds.length; i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(versionBoxIds[i]);
            checkBoxes[i] = checkBox;
            if (i == currentCheck) {
                checkBox.setChecked(true);
            }
        }
        for (int id : versionViewIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        toolbarTitle.setTextColor(ThemeManager.getInstance().getTitleColor());
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, whether or not the choice changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each row is a view group whose first child is its check box, and clicking the row that
        // is already checked changes nothing. Otherwise all boxes are cleared, the clicked box's
        // position is found and checked, and that index is saved; clicking the desktop row stores
        // 1.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            View check = viewGroup.getChildAt(0);
            if (check instanceof CheckBox) {
                if (((CheckBox) check).isChecked()) {
                    return;
                }
                int index = 0;
                for (int i = 0; i < checkBoxes.length; i++) {
                    checkBoxes[i].setChecked(false);
                    if (checkBoxes[i].equals(check)) {
                        index = i;
                    }
                }
                ((CheckBox) check).setChecked(true);
                WebPrefs.getInstance().putInt("prisario_web_view_agent", index);
                notifyAgentChanged();
            }
        }
    }

    private void notifyAgentChanged() {
        MessageEvent event = new MessageEvent();
        // Posts code 101 with a null payload on the default EventBus.
        event.set(null, 101);
        EventBus.getDefault().post(event);
    }

}
