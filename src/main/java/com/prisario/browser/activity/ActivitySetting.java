/*
 * Builds the browser settings screen: each row either toggles a SwitchCompat whose value is saved
 * straight to WebPreferences or AppSettings, opens a dialog, or launches a sub-screen for a
 * result. initContent reads each stored value into the labels and switches. onActivityResult
 * re-reads the matching preference when a sub-screen started with request code 400 to 404 returns.
 * Pressed switches and a return from the search engine picker set preferenceChanged, which finish
 * hands back to the caller as the PreferenceChanged extra. applyTheme re-tints the toolbar and
 * switches on theme change, and onResume decides whether the default-browser row is shown.
 */
package com.prisario.browser.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.o;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.ijoysoftlib.event.MessageEvent;
import theme.ThemeManager;
import com.android.webviewlib.preference.WebPreferences;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.dialog.BrightnessDialog;
import com.prisario.browser.dialog.TextSizeDialog;
import com.prisario.browser.dialog.TimeSelectDialog;
import com.prisario.browser.util.AppConfig;
import com.prisario.browser.util.AppSettings;
import com.prisario.browser.util.DialogUtil;
import com.lb.library.SystemUtil;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;

public class ActivitySetting extends ActivityBase implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	public final Handler handler = new SettingHandler(this);
	/**
	 * Indexed by the stored prisario_search_engine value, so its eight entries must stay in the
	 * same order as the rows in ActivitySearchEngine.
	 */
	private static final int[] searchEngineNames ={R.string.setting_search_google,R.string.setting_search_bing,R.string.setting_search_yahoo
			,R.string.setting_search_startpage,R.string.setting_search_duckduckgo,R.string.setting_search_baidu,R.string.setting_search_yandex,R.string.setting_search_duckduckgo_lite};
	/**
	 * These name arrays are indexed directly by stored integer preferences, so each stored value
	 * must stay within its array's range when the label is set.
	 */
	private static final int[] screenOrientationNames = {R.string.setting_screen_auto,R.string.setting_screen_portrait,R.string.setting_screen_landscape};
	private static final int[] quickPageFlipNames = {R.string.setting_quick_close,R.string.setting_quick_volume,R.string.setting_quick_left,R.string.setting_quick_right};
	private static final int[] toolbarHideNames = {R.string.hide_tool_bar_only_address,R.string.hide_tool_bar_when_scroll,R.string.hide_tool_bar_never};

	private SwitchCompat defaultBrowserSwitch, flipTopSwitch , zoomSwitch, autoNightSwitch, nightModeSwitch, noPicSwitch, deleteApkSwitch, windowSwitch , restoreNoTraceSwitch,restoreTraceSwitch,flashSwitch;

	TextView textSizeText, nightTimeText, dayTimeText;
	private TextView searchEngineText, webAgentText, screenOrientationText, quickPageFlipText ,hideToolbarModeText;
	private TimeSelectDialog nightTimePicker, dayTimePicker;
	View nightTimeLayout;
	private View defaultBrowserLayout, defaultBrowserLine;
	/**
	 * Package-visible; holds 153dp converted to pixels, computed once in initContent.
	 */
	float nightTimeLayoutHeight;
	private Toolbar toolbar;
	private TextSizeDialog textSizeDialog;
	private BrightnessDialog brightnessDialog;
	/**
	 * Set by pressed switches, by a return from the search engine picker and by
	 * markPreferenceChanged; reported to the caller in finish.
	 */
	private boolean preferenceChanged = false;
	/**
	 * Starts true so a theme change before the first onResume still counts as in front; onPause
	 * clears it and onResume sets it again.
	 */
	private boolean isResumed = true;

	@Override
	public final void applyTheme() {
		super.applyTheme();
		ThemeManager.getInstance().tintToolbar(toolbar);
		tintSwitch(flipTopSwitch);
		tintSwitch(zoomSwitch);
		tintSwitch(autoNightSwitch);
		tintSwitch(nightModeSwitch);
		tintSwitch(noPicSwitch);
		tintSwitch(deleteApkSwitch);
		tintSwitch(windowSwitch);
		tintSwitch(restoreNoTraceSwitch);
		tintSwitch(restoreTraceSwitch);
		tintSwitch(flashSwitch);
		// Message 0 goes to handler only while the screen is in front, night mode is on and the
		// prisario_first_show_night_mode flag, which defaults to true, is still set.
		if (isResumed && ThemeManager.getInstance().isNightMode() && AppSettings.getInstance().getBoolean("prisario_first_show_night_mode", true)) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		// This setChecked comes from code, not a press, so onCheckedChanged ignores it and nothing
		// is written back.
		nightModeSwitch.setChecked(ThemeManager.getInstance().isNightMode());
	}
	private static void tintSwitch(SwitchCompat switchCompat){
		// Both tint lists give the checked state a fixed color and the unchecked state one of two
		// colors picked by the current night mode. The drawables from b() and a() therefore have
		// to be re-tinted on every theme change, as applyTheme does for every listed switch.
		DrawableCompat.setTintList(switchCompat.b(), new ColorStateList(new int[][]{
				new int[]{
						android.R.attr.state_checked
				},
				new int[]{}
		}, new int[]{
				0xff4a8ff8,
				ThemeManager.getInstance().isNightMode() ? 0xffa1a1a1 : 0xffffffff}));
		DrawableCompat.setTintList(switchCompat.a(), new ColorStateList(new int[][]{
				new int[]{
						android.R.attr.state_checked
				},
				new int[]{}
		}, new int[]{
				0x4d4a8ff8,
				ThemeManager.getInstance().isNightMode() ? 0x89a1a1a1 : 0xffcccccc}));
	}
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		// 153dp converted to pixels for the current screen density.
		nightTimeLayoutHeight = com.lb.library.DensityUtil.dpToPx(this, 153.0F);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.a(new SettingToolbarClickListener(this));
        findViewById(R.id.setting_text_size).setOnClickListener(this);
        findViewById(R.id.setting_search_engine).setOnClickListener(this);
        findViewById(R.id.setting_brightness).setOnClickListener(this);
        findViewById(R.id.setting_web_agent).setOnClickListener(this);
        findViewById(R.id.setting_screen_orientation).setOnClickListener(this);
        findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
        findViewById(R.id.hide_tool_bar_mode).setOnClickListener(this);
        findViewById(R.id.auto_on_night_layout).setOnClickListener(this);
        findViewById(R.id.auto_on_day_layout).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_exit_clear).setOnClickListener(this);
        findViewById(R.id.notification_search_bar).setOnClickListener(this);
        defaultBrowserLayout = findViewById(R.id.setting_default_browser_layout);
        defaultBrowserLayout.setOnClickListener(this);
        defaultBrowserLine = findViewById(R.id.setting_default_browser_line);
		nightTimeLayout = findViewById(R.id.auto_on_off_night_time_layout);
		textSizeText = (TextView) findViewById(R.id.setting_text_size_text);
		searchEngineText = (TextView) findViewById(R.id.setting_search_engine_txt);
		webAgentText = (TextView) findViewById(R.id.setting_web_agent_text);
		screenOrientationText = (TextView) findViewById(R.id.setting_screen_orientation_text);
		quickPageFlipText = (TextView) findViewById(R.id.setting_quick_page_flip_text);
		hideToolbarModeText = (TextView) findViewById(R.id.hide_tool_bar_mode_text);
        nightTimeText =  (TextView) findViewById(R.id.auto_on_night_time);
        dayTimeText =  (TextView) findViewById(R.id.auto_on_day_time);
        defaultBrowserSwitch = (SwitchCompat) findViewById(R.id.setting_default_browser);
		flipTopSwitch = (SwitchCompat) findViewById(R.id.flip_top_on_off);
		flipTopSwitch.setOnCheckedChangeListener(this);
		zoomSwitch = (SwitchCompat) findViewById(R.id.control_zoom);
		zoomSwitch.setOnCheckedChangeListener(this);
		autoNightSwitch = (SwitchCompat) findViewById(R.id.auto_on_off_night_mode);
		autoNightSwitch.setOnCheckedChangeListener(this);
		nightModeSwitch = (SwitchCompat) findViewById(R.id.setting_night_mode);
		nightModeSwitch.setOnCheckedChangeListener(this);
		noPicSwitch = (SwitchCompat) findViewById(R.id.setting_no_pic);
		noPicSwitch.setOnCheckedChangeListener(this);
		deleteApkSwitch = (SwitchCompat) findViewById(R.id.delete_apk_after_installed);
		deleteApkSwitch.setOnCheckedChangeListener(this);
		windowSwitch = (SwitchCompat) findViewById(R.id.setting_enable_window);
		windowSwitch.setOnCheckedChangeListener(this);
		restoreNoTraceSwitch = (SwitchCompat) findViewById(R.id.setting_restore_last_private);
		restoreNoTraceSwitch.setOnCheckedChangeListener(this);
		restoreTraceSwitch = (SwitchCompat) findViewById(R.id.setting_restore_last);
		restoreTraceSwitch.setOnCheckedChangeListener(this);
		flashSwitch = (SwitchCompat) findViewById(R.id.setting_flash);
		flashSwitch.setOnCheckedChangeListener(this);
		// Text size is shown through the percent format string, with 100 when nothing is stored.
		textSizeText.setText(String.format(getString(R.string.percent),  WebPreferences.getInstance().getInt("prisario_text_size_change", 100)));
		// The label index comes straight from the position ActivitySearchEngine stored, default 0.
		searchEngineText.setText(searchEngineNames[WebPreferences.getInstance().getInt("prisario_search_engine", 0)]);
		updateWebAgentText();
		screenOrientationText.setText(screenOrientationNames[AppSettings.getInstance().getInt("screen_orientation_mode", 0)]);
		quickPageFlipText.setText(quickPageFlipNames[WebPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0)]);
		hideToolbarModeText.setText(toolbarHideNames[AppSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0)]);
        // Both times are stored as longs and shown through DialogUtil.formatTime; the literal
        // defaults apply when nothing is stored yet.
        nightTimeText.setText(DialogUtil.formatTime((AppSettings.getInstance().getLong("prisario_night_on_time", 1140L))));
        dayTimeText.setText(DialogUtil.formatTime(AppSettings.getInstance().getLong("prisario_day_on_time", 420L)));
		flipTopSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true));
		zoomSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_web_support_zoom", true));
		autoNightSwitch.setChecked(AppSettings.getInstance().getBoolean("prisario_auto_night_on_off", false));
		nightModeSwitch.setChecked(ThemeManager.getInstance().isNightMode());
		// Image mode is an int: the switch shows checked for any non-zero value, and
		// onCheckedChanged writes 2 when checked and 0 when not.
		noPicSwitch.setChecked(WebPreferences.getInstance().getInt("prisario_load_image_mode", 0) != 0);
		deleteApkSwitch.setChecked(AppSettings.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
		windowSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_window_enable", false));
		restoreNoTraceSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_restore_no_trace_web", false));
		restoreTraceSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_restore_trace_web", false));
		flashSwitch.setChecked(WebPreferences.getInstance().getBoolean("prisario_web_flash", true));
		// With AppConfig.hideFlash the flash row and its divider are hidden, though the switch was
		// still loaded above.
		if (AppConfig.hideFlash) {
			findViewById(R.id.setting_flash_line).setVisibility(View.GONE);
			findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
		}
		// false means no animation, so on first display the time rows simply appear or vanish to
		// match the stored auto-night flag.
		updateNightTimeLayout(false);
		adjustActionBarHeight();
		ThemeManager.getInstance().tintToolbar(toolbar);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_setting;
	}

	/**
	 * Lets other code flag a change so finish reports it.
	 */
	public final void markPreferenceChanged() {
		preferenceChanged = true;
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("PreferenceChanged", preferenceChanged);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
    
	/**
	 * Reads the stored auto-night flag and returns early when nightTimeLayout's visibility already
	 * matches it. Otherwise it sets visibility at once or runs a 300 ms decelerating animation,
	 * from 0 to 1 when showing and from 1 to 0 when hiding. Per-frame values go to
	 * NightLayoutUpdateListener, and animator events go to NightLayoutAnimatorListener, which is
	 * given the target state.
	 */
	private void updateNightTimeLayout(boolean animate) {
        final boolean enable = AppSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
        if (enable) {
			if (nightTimeLayout.getVisibility() == View.VISIBLE) {
				return;
			}
        } else if (nightTimeLayout.getVisibility() == View.GONE) {
			   return;
		}
        if (animate) {
            float[] floatValue = enable ? new float[]{0f, 1f} : new float[]{1f, 0f};
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(floatValue);
			valueAnimator.setDuration(300L);
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			valueAnimator.addUpdateListener(new NightLayoutUpdateListener(this));
			valueAnimator.addListener(new NightLayoutAnimatorListener(this, enable));
			valueAnimator.start();
        } else {
			nightTimeLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
	}
	
	private void updateWebAgentText() {
		int value = WebPreferences.getInstance().getInt("prisario_web_view_agent", 0);
		// 0 shows the mobile label; any other stored value shows the desktop label.
		webAgentText.setText(value == 0 ? R.string.mobile_version : R.string.desktop_version);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match the startActivityForResult calls in onClick: 400 search engine, 401
		// agent, 402 orientation, 403 quick page flip, 404 toolbar hiding.
		switch (requestCode) {
			case 400 :
				if (resultCode == RESULT_OK) {
					searchEngineText.setText(searchEngineNames[WebPreferences.getInstance().getInt("prisario_search_engine", 0)]);
				}
				// Set even when the picker did not return RESULT_OK.
				preferenceChanged = true;
				break;
			case 401 :
				if (resultCode == RESULT_OK) {
					updateWebAgentText();
				}
				break;
			case 402:
				// Codes 402 to 404 re-read their preference whatever the result code.
				screenOrientationText.setText(screenOrientationNames[AppSettings.getInstance().getInt("screen_orientation_mode", 0)]);
				break;
			case 403 :
				quickPageFlipText.setText(quickPageFlipNames[WebPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0)]);
				break;
			case 404:
				hideToolbarModeText.setText(toolbarHideNames[AppSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0)]);
				break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed filters out setChecked calls made by code, such as those in initContent and
		// applyTheme, so only user taps are saved and counted.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
				case R.id.auto_on_off_night_mode:
					AppSettings.getInstance().putBoolean("prisario_auto_night_on_off", isChecked);
					// true animates the time rows; postRefreshEvent then posts event 105 on the
					// default EventBus.
					updateNightTimeLayout(true);
					postRefreshEvent();
					break;
				case R.id.control_zoom: 
					WebPreferences.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
					break;
				case R.id.setting_night_mode: {
					MessageEvent event = new MessageEvent();
					// Event 106 is posted before ThemeManager switches mode.
					event.setMessage(null, 106);
					EventBus.getDefault().post(event);
					ThemeManager.getInstance().setNightMode(isChecked);
					break;
				}
				case R.id.setting_no_pic:
					WebPreferences.getInstance().putInt("prisario_load_image_mode", isChecked ? 2 : 0);
					break;
				case R.id.delete_apk_after_installed:
					AppSettings.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
					break;
				case R.id.flip_top_on_off:
					WebPreferences.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
					// Turning flip-to-top off also posts an event carrying 8 and 1202; turning it
					// on posts nothing.
					if (!isChecked) {
						MessageEvent event = new MessageEvent();
						event.setMessage(8, 1202);
						EventBus.getDefault().post(event);
					}
					break;
				case R.id.setting_flash:
					// When turning flash on and DialogUtil.checkPackage passes for the named
					// package, a dialog built from the setting_flash title and warning strings is
					// shown. The method then returns, so neither the flash preference nor
					// preferenceChanged is written.
					if (isChecked && DialogUtil.checkPackage(this, "com.adobe.flashplayer")) {
						DialogUtil.showDialog(new o(this).a(R.string.setting_flash).b(R.string.setting_flash_warning)
								.a((DialogInterface.OnClickListener) null).d(), this);
						return;
					}
					WebPreferences.getInstance().putBoolean("prisario_web_flash", isChecked);
					break;
				case R.id.setting_enable_window:
				   WebPreferences.getInstance().putBoolean("prisario_window_enable", isChecked);
				   break;
				case R.id.setting_restore_last:
					WebPreferences.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
					break;
				case R.id.setting_restore_last_private:
					WebPreferences.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
					break;
			}
			// Reached for every pressed switch except the flash path that returns above.
			preferenceChanged = true;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
	        case R.id.setting_text_size:
	            // The dialog is created on first use and reused afterwards, and its text size
	            // listener is attached only once.
	            if (textSizeDialog == null) {
	                textSizeDialog = new TextSizeDialog(this);
					textSizeDialog.setOnTextSizeChangeListener(new TextSizeChangeListener(this));
	            }
				textSizeDialog.show();
	            break;
	        case R.id.setting_search_engine:
				startActivityForResult(new Intent(this, ActivitySearchEngine.class), 400);
	            break;
	        case R.id.setting_brightness:
	            showBrightnessDialog();
	            break;
			case R.id.setting_web_agent:
	            startActivityForResult(new Intent(this, ActivityAgentVersion.class), 401);
	            break;
			case R.id.setting_screen_orientation:
				startActivityForResult(new Intent(this, ActivityScreenOrientation.class), 402);
	        	break;
			case R.id.setting_quick_page_flip:
	            startActivityForResult(new Intent(this, ActivityQuickPageFlip.class), 403);
	            break;
			case R.id.hide_tool_bar_mode:
				startActivityForResult(new Intent(this, ActivityHideToolbarMode.class), 404);
				break;
			case R.id.auto_on_night_layout:
				if(nightTimePicker == null){
					nightTimePicker = new TimeSelectDialog(this);
				}
				// Each time the picker opens it is reset to the stored time and given a fresh
				// listener, so a reused dialog starts from the saved value.
				nightTimePicker.setTime(AppSettings.getInstance().getLong("prisario_night_on_time", 1140L));
	            nightTimePicker.setOnTimeSetListener(new NightTimeSetListener(this));
				nightTimePicker.show();
				break;
			case R.id.auto_on_day_layout:
				if(dayTimePicker == null){
					dayTimePicker = new TimeSelectDialog(this);
				}
				dayTimePicker.setTime(AppSettings.getInstance().getLong("prisario_day_on_time", 420L));
	            dayTimePicker.setOnTimeSetListener(new DayTimeSetListener(this));
				dayTimePicker.show();
				break;
			case R.id.setting_default_browser_layout:
			     // Launched without a result; onResume re-reads the default-browser state when
			     // this screen comes back to the front.
			     startActivity(new Intent(this,DefaultBrowserActivity.class));
				   break;
			case R.id.setting_privacy:
				startActivity(new Intent(this, ActivityPrivacy.class));
				break;
			case R.id.setting_exit_clear:
				startActivity(new Intent(this, ActivityClearExit.class));
				break;
			case R.id.notification_search_bar:
				startActivity(new Intent(this, NotificationActivity.class));
				break;

		}
	}

	/**
	 * Reuses one BrightnessDialog across calls, creating it on first use.
	 */
	final void showBrightnessDialog() {
		if (brightnessDialog == null) {
			brightnessDialog = new BrightnessDialog(this);
		}
		brightnessDialog.show();
	}
	
	/**
	 * Static, so it can be called without an instance; posts event 105 with a null first argument.
	 */
	static void postRefreshEvent() {
		MessageEvent event = new MessageEvent();
		event.setMessage(null, 105);
		EventBus.getDefault().post(event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops applyTheme from posting the first-night-mode message while the screen is in the
		// background.
		isResumed = false;
	}

	/**
	 * Re-evaluated on every resume, so the default-browser row reflects changes made on other
	 * screens. If SystemUtil.canSetDefaultBrowser() is true the row is shown. Otherwise the
	 * decision depends on Build.MANUFACTURER and Build.BRAND, both upper-cased before matching.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		boolean supportShowNotificationBar = false;
		if (!SystemUtil.canSetDefaultBrowser()) {
			String manufacture = Build.MANUFACTURER.toUpperCase();
			String brand = Build.BRAND.toUpperCase();
			if ("HUAWEI".equalsIgnoreCase(manufacture) || "HUAWEI".equalsIgnoreCase(brand)) {
				// For this manufacturer the row also needs DialogUtil.getEmuiVersion() above 4.
				if (DialogUtil.getEmuiVersion() > 4) {
					supportShowNotificationBar = true;
				}
			} else if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacture)
					|| "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
				supportShowNotificationBar = true;
			} else if ("OPPO".equalsIgnoreCase(manufacture) || "OPPO".equalsIgnoreCase(brand)) {
				supportShowNotificationBar = false;
			} else {
				supportShowNotificationBar = false;
			}
		} else {
			supportShowNotificationBar = true;
		}
		if (supportShowNotificationBar) {
			defaultBrowserLayout.setVisibility(View.VISIBLE);
			defaultBrowserLine.setVisibility(View.VISIBLE);
			String defaultBrowser = DialogUtil.getDefaultBrowser(this);
			// Checked when the package DialogUtil.getDefaultBrowser returns equals this app's
			// package. The switch has no change listener, so this only mirrors the current state.
			defaultBrowserSwitch.setChecked(getPackageName().equals(defaultBrowser) ? true : false);
		} else {
			defaultBrowserLayout.setVisibility(View.GONE);
			defaultBrowserLine.setVisibility(View.GONE);
		}
	}

}
