/*
 * Night-mode settings screen with three exclusive choices (follow the system, always on, always
 * off), a WebView dark switch, and a brightness slider that drives a dim overlay. Each choice is
 * written at once to AppPreferences, ThemeManager or WebPrefs. updateCheckStates then redraws the
 * checkboxes and the follow-system switch from the stored values. Turning night mode on or off
 * goes through a 2000 ms DelayedAction before ThemeManager changes. finish sets RESULT_OK for the
 * launch request only when the dark switch was toggled or the brightness differs from its opening
 * value.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.effect.DelayedAction;

import app.utils.ToastUtil;

import app.search.WebViewManager;

import app.browser2.BrowserHelper;
import app.browser2.BrowserUtils;
import app.browser2.AppModes;
import app.browser2.AppPreferences;
import app.browser2.ThemeDrawables;

import app.prefs.WebPrefs;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class NightModeActivity extends WebBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Toolbar toolbar;
	private boolean brightnessChanged;// 亮度是否调整过
	private boolean settingChanged = false;// 设置是否有改变
	private AppCompatCheckBox followSystemCheckBox;
	private AppCompatCheckBox nightOnCheckBox;
	private AppCompatCheckBox nightOffCheckBox;
	private SwitchCompat followSystemSwitch;
	private SwitchCompat webViewDarkSwitch;
	private AppCompatSeekBar brightnessSeekBar;
	private View filterView;

	private void onNavigationClicked(View v) {
		onBackPressed();
	}

	/**
	 * Starts for a result with request code 2000, so the RESULT_OK set in finish reaches the
	 * launching activity.
	 */
	public static void launch(AppCompatActivity activity) {
		Intent intent = new Intent(activity, NightModeActivity.class);
		activity.startActivityForResult(intent, 2000);
	}

	private void updateFollowSystemVisibility(LinearLayout followSystemLayout) {
		if (followSystemLayout == null) {
			return;
		}
		// The follow-system row is visible only when the app mode is 1, 7, 4 or 5, and is removed
		// otherwise.
		int appMode = AppModes.getAppMode();
		if (appMode == 1
				|| appMode == 7
				|| appMode == 4
				|| appMode == 5) {
			followSystemLayout.setVisibility(View.VISIBLE);
		} else {
			followSystemLayout.setVisibility(View.GONE);
		}
	}

	private void updateCheckStates() {
		// Follow-system takes priority and clears both manual boxes.
		if (AppPreferences.getInstance().isNightFollowSystem()) {
			followSystemCheckBox.setChecked(true);
			nightOnCheckBox.setChecked(false);
			nightOffCheckBox.setChecked(false);
			followSystemSwitch.setChecked(true);
			return;
		}

		followSystemCheckBox.setChecked(false);
		// Otherwise ThemeManager's stored night mode checks exactly one of on or off.
		if (ThemeManager.getInstance().loadNightMode()) {
			nightOnCheckBox.setChecked(true);
			nightOffCheckBox.setChecked(false);
		} else {
			nightOnCheckBox.setChecked(false);
			nightOffCheckBox.setChecked(true);
		}
		followSystemSwitch.setChecked(false);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));

		updateFollowSystemVisibility((LinearLayout) findViewById(R.id.follow_the_system_layout));
		findViewById(R.id.night_mode_follow_the_system_layout).setOnClickListener(this);
		findViewById(R.id.night_mode_on_layout).setOnClickListener(this);
		findViewById(R.id.night_mode_off_layout).setOnClickListener(this);

		followSystemCheckBox = findViewById(R.id.night_mode_follow_the_system);
		// The checkboxes ignore direct clicks. Their parent rows handle clicks in onClick, and the
		// boxes change only through updateCheckStates.
		followSystemCheckBox.setClickable(false);
		nightOnCheckBox = findViewById(R.id.night_mode_on);
		nightOnCheckBox.setClickable(false);
		nightOffCheckBox = findViewById(R.id.night_mode_off);
		nightOffCheckBox.setClickable(false);
		followSystemSwitch = findViewById(R.id.follow_the_system);
		followSystemSwitch.setOnCheckedChangeListener(this);
		webViewDarkSwitch = findViewById(R.id.web_view_dark_switch);
		webViewDarkSwitch.setOnCheckedChangeListener(this);

		// 亮度调整
		brightnessSeekBar = findViewById(R.id.seekbar);
		filterView = findViewById(R.id.filter_view);
		// Overlay alpha is 0.6 × progress / 100, so progress 50 gives 0.3 and progress 100 gives
		// 0.6.
		int progress = WebPrefs.getInstance().getNightModeAlpha();
		brightnessSeekBar.setProgress(progress);
		filterView.setAlpha(0.6f * progress / 100.0f);
		// Captured once, so that each release can be compared with the value the screen opened
		// with.
		int progress0 = WebPrefs.getInstance().getNightModeAlpha();
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reflects only the last release. Dragging away and back to the starting value
				// clears the flag again.
				brightnessChanged = WebPrefs.getInstance().getNightModeAlpha() != progress0;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step is stored immediately, not just on release.
				int progress1 = seekBar.getProgress();
				filterView.setAlpha(0.6f * seekBar.getProgress() / 100.0f);
				WebPrefs.getInstance().setNightModeAlpha(progress1);
			}
		});
		refreshDarkSwitch();
	}

	@Override
	public int getStatusBarColor() {
		return BrowserHelper.getDefaultBackground();
	}

	@Override
	public void applySystemBars() {
		super.applySystemBars();
		ThemeManager.getInstance().applyToToolbar(toolbar);
		ThemeDrawables.tintSwitches(followSystemSwitch, webViewDarkSwitch);
		// Chooses night or day slider drawables from the current night mode.
		if (ThemeManager.getInstance().loadNightMode()) {
			brightnessSeekBar.setProgressDrawable(
					getResources().getDrawable(R.drawable.brightness_dialog_progress_night_drawable));
			brightnessSeekBar.setThumb(
					getResources().getDrawable(R.drawable.brightness_dialog_thumb_night_drawable));
		} else {
			brightnessSeekBar.setProgressDrawable(getResources()
					.getDrawable(R.drawable.brightness_dialog_progress_day_drawable_default));
			brightnessSeekBar.setThumb(
					getResources().getDrawable(R.drawable.brightness_dialog_thumb_day_drawable_default));
		}
		if (rootLayout instanceof TranslucentBarLinearLayout) {
			((TranslucentBarLinearLayout) rootLayout).setNavigationBarColor(getStatusBarColor());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_night_mode;
	}

	@Override
	public void finish() {
		// Mode changes made through the rows set neither flag, so on their own they leave the
		// result unset.
		if (settingChanged || brightnessChanged) {
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	public void refreshDarkSwitch() {
		updateCheckStates();
		webViewDarkSwitch.setChecked(WebPrefs.getInstance().isNightModeEnabled());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Programmatic setChecked calls from updateCheckStates and refreshDarkSwitch leave the
		// button unpressed. This filter ignores them, so only touches write preferences.
		if (!buttonView.isPressed()) {
			return;
		}
		int id = buttonView.getId();
		if (id == R.id.follow_the_system) {
			AppPreferences.getInstance().setNightFollowSystem(isChecked);
			// Passes the system's current night bits, taken from uiMode masked with
			// UI_MODE_NIGHT_MASK.
			BrowserUtils.setupNightMode(this,
					getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
			updateCheckStates();
			return;
		}
		if (id == R.id.web_view_dark_switch) {
			WebPrefs.getInstance().setNightModeEnabled(isChecked);
			settingChanged = true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.night_mode_follow_the_system_layout) {
			AppPreferences.getInstance().setNightFollowSystem(true);
			BrowserUtils.setupNightMode(this,
					getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
			updateCheckStates();
		} else if (id == R.id.night_mode_on_layout) {
			AppPreferences.getInstance().setNightFollowSystem(false);
			// If night mode is already on, follow-system has still been turned off above, and only
			// the checkboxes are refreshed.
			if (ThemeManager.getInstance().loadNightMode()) {
				updateCheckStates();
				return;
			}
			// After the 2000 ms DelayedAction, night mode is stored, the WebView resumes, a toast
			// confirms, and the checkboxes refresh.
			DelayedAction.start(this,2000L, true, new DelayedAction.SwitchCallback() {
				@Override
				public void onSwitch() {
					ThemeManager.getInstance().setNightMode(true);
					WebViewManager.getInstance().resumeWebView();
					ToastUtil.show(NightModeActivity.this, R.string.night_on);
					updateCheckStates();
				}
			});
		} else if (id == R.id.night_mode_off_layout) {
			AppPreferences.getInstance().setNightFollowSystem(false);
			if (!ThemeManager.getInstance().loadNightMode()) {
				updateCheckStates();
				return;
			}
			DelayedAction.start(this,2000L, false, new DelayedAction.SwitchCallback() {
				@Override
				public void onSwitch() {
					ThemeManager.getInstance().setNightMode(false);
					WebViewManager.getInstance().resumeWebView();
					ToastUtil.show(NightModeActivity.this, R.string.night_off);
					updateCheckStates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Night mode is re-applied on every resume.
		BrowserHelper.applyNightMode(this);
	}

}
