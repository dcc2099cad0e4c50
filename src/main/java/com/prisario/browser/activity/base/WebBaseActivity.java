/*
 * Base for the browser's activities, binding each screen to the shared theme, window and startup
 * state. onPreCreate registers the screen with ThemeManager, which can call refresh to reapply the
 * theme and bars; onDestroy unregisters it. If app startup has not run yet, a screen that does not
 * hide the navigation bar restarts through WelcomeActivity, forwarding its intent. Each resume
 * reapplies brightness and the screenshot-blocking flag. initView sets up full-screen mode, the
 * status bar style and the window in a fixed order, then colours the bars.
 */
package com.prisario.browser.activity.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.WelcomeActivity;

import config.AppConfigHolder;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;

import com.prisario.browser.util.BrightnessUtil;

import dialog.ActivityGuard;

import app.prefs.WebPrefs;

import startup.ServiceInitializer;

import theme.ThemeManager;

import app.utils.ActivityLifecycleMonitor;
import app.utils.WindowUtils;

import app.webview.NoTraceMode;

public abstract class WebBaseActivity extends BaseActivity implements ThemeManager.Refreshable {

    @Override
    public void refreshStatusBarPadding() {
        BBaseActivity.applyStatusBarPadding(this, contentView, false);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        setTheme(BrowserUtils2.getThemeStyle());
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return AppConfigHolder.getInstance().getConfig().translucentStatusBar;
    }

    @Override
    protected void initView() {
        // Full-screen mode follows the translucent-status-bar setting. The orientation preference,
        // defaulting to 0, picks the status bar style, and applySystemBars runs last so its
        // colours apply to the initialised window.
        setFullScreen(isTranslucentStatusBar());
        setStatusBarStyle(AppPreferences.getInstance().getInt("screen_orientation_mode", 0));
        WindowUtils.initWindow(this);
        applySystemBars();
    }

    public int getStatusBarColor() {
        return ThemeManager.getInstance().getDefaultBackground();
    }

    public void applySystemBars() {
        ThemeManager.getInstance().applyTo(contentView);
        // Bar colour and light or dark icons come from overridable getters, so subclasses change
        // them without redoing this sequence.
        WindowUtils.setNavigationBarLight(this, isLightNavigationBar());
        WindowUtils.setStatusBar(this, getStatusBarColor(), isLightStatusBar());
    }

    public void applySecureFlag() {
        // Block screenshots in no-trace mode unless they are allowed there
        if (NoTraceMode.getInstance().isEnabled() && !WebPrefs.getInstance().isAllowScreenShotInTraceless()) {
            // Re-checked on every resume and when the no-trace mode is switched.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public boolean isLightStatusBar() {
        return BrowserUtils2.isDayThemeForActivity(this);
    }

    public boolean isLightNavigationBar() {
        return BrowserUtils2.isDayThemeForDialog(this);
    }

    public void applyBrightness() {
        // -1 follows the system brightness
        float brightness = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true)
                ? -1f
                : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getSystemBrightness(this));
        BrightnessUtil.setBrightness(this, brightness);
    }

    @Override
    public void refresh() {
        try {
            // Reapplies the theme and bars after a theme change. Any exception is swallowed so one
            // screen cannot break the refresh of others.
            onContentReady();
            applySystemBars();
            ActivityGuard.check();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Registration happens before the redirect check, so even a screen that immediately
        // finishes is registered and is then unregistered in onDestroy.
        ThemeManager.getInstance().addRefreshable(this);
        // The redirect is skipped when the subclass hides the navigation bar, as WelcomeActivity
        // does, or when startup has already set the shared flag.
        if (isNavigationBarHidden() || ActivityLifecycleMonitor.getInstance().isFinishing()) {
            return super.onPreCreate(savedInstanceState);
        }
        // App startup has not run yet: restart through WelcomeActivity, passing the intent on
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK is set because WelcomeActivity is started from this screen's onPreCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getAction())) {
                intent.setAction(getIntent().getAction());
            }
            if (getIntent().getData() != null) {
                intent.setDataAndType(getIntent().getData(), getIntent().getType());
            }
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent());
            }
        }
        startActivity(intent);
        finish();
        // Returns true after handing off to WelcomeActivity and finishing this screen.
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeRefreshable(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyBrightness();
        applySecureFlag();
    }

    @Override
    public void attachApplication(Application application) {
        super.attachApplication(application);
        // Runs ServiceInitializer with the application as each activity attaches to it.
        new ServiceInitializer().init(application);
    }

}
