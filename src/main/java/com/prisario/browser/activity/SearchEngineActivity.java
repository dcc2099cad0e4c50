/*
 * Lets the user pick one search engine from a fixed list of rows, each paired with a check box.
 * Rows and boxes are matched by array position, and that position is also the engine index stored
 * in WebPrefs. initData checks the box whose index equals the stored engine and tags each row with
 * its index for onClick. A click on an unchecked row unchecks the old choice, checks the new one,
 * saves the index and notifies BookmarkManager, and back always returns RESULT_OK.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import app.prefs.WebPrefs;

import manager.AppManager;

import theme.ThemeManager;

import app.prefs.BookmarkManager;

public class SearchEngineActivity extends WebBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_engine;
    }

    /**
     * Order matters: position i is the engine index saved in WebPrefs, so this array and
     * engineBoxIds must list the engines in the same order and have the same length.
     */
    private final int[] engineIds = {R.id.setting_search_google, R.id.setting_search_bing, R.id.setting_search_yahoo, R.id.setting_search_startpage,
            R.id.setting_search_duck, R.id.setting_search_baidu, R.id.setting_search_yandex, R.id.setting_search_duck_lite,
            R.id.setting_search_chatgpt
    };

    /**
     * Check boxes in the same order as engineIds; onClick looks up the box by the row's tag.
     */
    private final int[] engineBoxIds = {R.id.setting_search_google_box, R.id.setting_search_bing_box, R.id.setting_search_yahoo_box,
            R.id.setting_search_startpage_box, R.id.setting_search_duck_box, R.id.setting_search_baidu_box, R.id.setting_search_yandex_box,
            R.id.setting_search_duck_lite_box, R.id.setting_search_chatgpt_box
    };

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private AppCompatCheckBox[] engineCheckBoxes;


    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        engineCheckBoxes = new AppCompatCheckBox[engineBoxIds.length];
        // If the stored index falls outside the array, no box is checked.
        int currentSelectedEngine = WebPrefs.getInstance().getSearchEngine();
        for (int i = 0; i < engineBoxIds.length; i++) {
            AppCompatCheckBox checkBox = findViewById(engineBoxIds[i]);
            engineCheckBoxes[i] = checkBox;
            if (i == currentSelectedEngine) {
                checkBox.setChecked(true);
            }
        }

        for (int i = 0; i < engineIds.length; i++) {
            View view = findViewById(engineIds[i]);
            // The tag holds the row index, which onClick unboxes as an Integer.
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        toolbarTitle.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set whether or not the engine changed, so the result code alone doesn't
        // tell the caller that a change was made.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        AppCompatCheckBox clickCheckBox = engineCheckBoxes[index];
        // Clicking the row that is already checked does nothing, so the selection can never be
        // emptied.
        if (!clickCheckBox.isChecked()) {
            // 将其他的勾选项都给取消掉
            for (AppCompatCheckBox checkBox : engineCheckBoxes) {
                // Only one box is ever checked, so stopping at the first other checked box is
                // enough.
                if (!checkBox.equals(clickCheckBox) && checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    break;
                }
            }
            // 勾选点击的这一项
            clickCheckBox.setChecked(true);
            // 当前切换的搜索引擎索引值
            WebPrefs.getInstance().setSearchEngine(index);
            BookmarkManager.getInstance().notifySearchEngineChanged();
        }
    }
}
