/*
 * Lets the user pick one search engine from a list of rows, each paired with a checkbox, and saves
 * the chosen position as the integer preference prisario_search_engine in WebPreferences.
 * initContent ticks the box at the saved position and tags every row and box with its index.
 * onClick uses that tag to map a tapped row to its checkbox and keep a single box ticked. Leaving
 * with Back reports RESULT_OK to the caller.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;

import theme.ThemeManager;
import com.android.webviewlib.preference.WebPreferences;
import com.prisario.browser.activity.base.ActivityBase;

import org.easyweb.browser.R;

/**
 * Picker for the search engine. The chosen row's position is stored as "prisario_search_engine"
 * and read back by ActivitySetting as an index into its name array.
 */
public class ActivitySearchEngine extends ActivityBase implements View.OnClickListener {
	/**
	 * Row ids and searchEngineBoxIds are parallel: the row at index i drives the checkbox at index
	 * i, and i is the value stored. Reordering either array changes which engine a saved index
	 * means.
	 */
	private final int[] searchEngineIds = {R.id.setting_search_google,R.id.setting_search_bing,R.id.setting_search_yahoo,R.id.setting_search_startpage,R.id.setting_search_duck,R.id.setting_search_baidu,
			R.id.setting_search_yandex,R.id.setting_search_duck_lite};
	private final int[] searchEngineBoxIds={R.id.setting_search_google_box ,R.id.setting_search_bing_box,R.id.setting_search_yahoo_box,R.id.setting_search_startpage_box,
			R.id.setting_search_duck_box,R.id.setting_search_baidu_box,R.id.setting_search_yandex_box,R.id.setting_search_duck_lite_box};
	private AppCompatCheckBox[] checkBoxes ;
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_search_engine;
	}

	@Override
	protected final void initContent(Bundle savedInstanceState) {
		Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		checkBoxes = new AppCompatCheckBox[searchEngineBoxIds.length];
		int  searchId = WebPreferences.getInstance().getInt("prisario_search_engine", 0);
		for (int i=0;i<searchEngineBoxIds.length;i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(searchEngineBoxIds[i]);
			checkBox.setTag(i);
			checkBoxes[i] = checkBox;
			// A saved value outside 0..7 leaves every one of the eight boxes unticked.
			if (i == searchId) {
				checkBox.setChecked(true);
			}
		}
		for (int i = 0; i < searchEngineIds.length; i++) {
			View view = findViewById(searchEngineIds[i]);
			view.setTag(i);
			view.setOnClickListener(this);
		}
		adjustActionBarHeight();
		ThemeManager.getInstance().tintToolbar(toolbar);
	}
	@Override
	public void onBackPressed() {
		// ActivitySetting refreshes its search engine label only when this result is RESULT_OK.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		AppCompatCheckBox checkBox = checkBoxes[index];
		// Tapping the row that is already ticked does nothing, so a tap never clears the only
		// ticked box and the preference is not rewritten.
		if (checkBox.isChecked()) {
			return;
		}
		// Only one box is ticked at a time, so the loop stops after clearing the first other
		// ticked box.
		for (final AppCompatCheckBox c: checkBoxes ) {
			if (!c.equals(checkBox) && c.isChecked()) {
				c.setChecked(false);
				break;
			}
		}
		checkBox.setChecked(true);
		// The stored value is the row's tag index, not a view id, so it stays valid across builds
		// as long as the array order holds.
		WebPreferences.getInstance().putInt("prisario_search_engine", index);
	}
}
