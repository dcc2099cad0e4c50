/*
 * Runs the splash screen that starts the app and then hands off to MainActivity. startAppFlow
 * shows the layout, does one-time process startup work, and then either shows the privacy page or
 * goes straight to the splash delay. Both paths end in showAdOrDelay, then checkPrivacyAndEnter,
 * then openMainActivity, which forwards the launching intent. The startup flag in
 * ActivityLifecycleMonitor is shared with WebBaseActivity. Once this screen sets the flag, other
 * screens stop redirecting here, and a later non-root launch of this screen skips the splash.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import analytics.Analytics;

import app.browser2.AdDelayRunner;
import app.browser2.AppModes;
import app.browser2.AppPreferences;
import app.browser2.BrowserHelper;
import app.browser2.BrowserUtils2;
import app.browser2.ShortcutUtil;

import manager.AppManager;

import device.DeviceStateUtil;

import app.download2.DownloadManager;

import org.easyweb.browser.R;

import privacy.PrivacyPageConfig;
import privacy.PrivacyPolicyCallback;
import privacy.PrivacyPolicyHelper;

import app.browser.VersionUpdater;

import app.utils.ActivityLifecycleMonitor;
import app.utils.MainThreadHandler;
import app.utils.WindowUtils;

public class WelcomeActivity extends WebBaseActivity {
    private View rootView;
    private AdDelayRunner splashAd;

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    /**
     * Overrides without calling super, so the welcome screen uses the default theme style and not
     * the user's chosen one that WebBaseActivity applies.
     */
    @Override
    public void onContentReady() {
        setTheme(BrowserUtils2.getDefaultThemeStyle());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Swipe-back stays on only until DeviceStateUtil reports acceptance; after that the splash
        // cannot be swiped away.
        setSwipeBackEnabled(!DeviceStateUtil.isAccepted());
        rootView = findViewById(R.id.root);
        startAppFlow();
    }

    @Override
    protected boolean isNavigationBarHidden() {
        return true;
    }

    @Override
    public void applySystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowUtils.setStatusBarTranslucent(this, true, 0);
        WindowUtils.setStatusBar(this, Color.WHITE, true);
    }

    public void startAppFlow() {
        rootView.setVisibility(View.VISIBLE);
        BBaseActivity.applyStatusBarPadding(this, rootView, false);
        // The ad runner exists only when ads are enabled in the app config; every later use checks
        // for null.
        if (AppManager.getAppConfig().getSettings().adEnabled) {
            splashAd = new AdDelayRunner(this);
        }
        if (splashAd != null) {
            splashAd.markShown();
        }
        // One-time startup work, done only on the first launch of the process
        if (!ActivityLifecycleMonitor.getInstance().isFinishing()) {
            ActivityLifecycleMonitor.getInstance().setFinishing(true);
            Analytics.logLaunch();
            AppManager.setupAppMode(getApplicationContext(), AppModes.isModeThree());
            AppManager.initSdk(getApplicationContext());
            BrowserHelper.onAppStart();
            VersionUpdater.checkVersion();
            // Increments the stored launch counter, so a stored 4 becomes 5; a missing value
            // counts as 0.
            AppPreferences.getInstance().putInt("key_open_app_count", AppPreferences.getInstance().getInt("key_open_app_count", 0) + 1);
            DownloadManager.getInstance().loadDownloads();
            Analytics.logLaunchCompleted();
            ShortcutUtil.addAppShortcuts(getApplicationContext());
        }
        BrowserUtils2.clearDataOnExit(this);
        // The privacy page is shown only when the config enables it and the helper says consent is
        // still needed; otherwise the flow continues directly.
        if (AppManager.getAppConfig().getSettings().privacyEnabled) {
            if (PrivacyPolicyHelper.isPrivacyRequired(this)) {
                showPrivacyPage();
            } else {
                showAdOrDelay();
            }
        } else {
            showAdOrDelay();
        }
    }

    private void showPrivacyPage() {
        // Decline ends the app. Agree resumes the same flow that skips the page, so both routes
        // meet in showAdOrDelay.
        PrivacyPolicyHelper.showPrivacyPage(this, (ViewGroup) findViewById(R.id.bottom_view), true,
                getResources().getColor(R.color.activity_theme, getTheme()),
                new PrivacyPolicyCallback() {
                    @Override
                    public PrivacyPageConfig getConfig() {
                        return new PrivacyPageConfig()
                                .setPage("AppPrivacy.html")
                                .setPageCn("AppPrivacy_cn.html")
                                .setUrl(BrowserHelper.getPrivacyPolicyUrl())
                                .setUrlCn(BrowserHelper.getPrivacyPolicyUrlCn());
                    }

                    @Override
                    public void onDecline() {
                        AndroidUtil.end(WelcomeActivity.this);
                    }

                    @Override
                    public void onAgree() {
                        showAdOrDelay();
                    }
                });
    }

    private void showAdOrDelay() {
        // With an ad runner, checkPrivacyAndEnter is handed to it as the continuation. Without
        // one, the code waits a fixed 1500 ms on the main thread before continuing.
        if (splashAd != null) {
            splashAd.schedule(this::checkPrivacyAndEnter, 1500, 7000);
        } else {
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPrivacyAndEnter();
                }
            }, 1500);
        }
    }

    private void checkPrivacyAndEnter() {
        // Opening the main screen runs only as the callback of AppManager.requestAccess.
        AppManager.requestAccess(this, new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        });
    }

    private void openMainActivity() {
        // When the stored flag is set, control goes to BrowserHelper.onWelcome and the flag is
        // cleared, so this branch runs once per setting. This branch neither starts MainActivity
        // nor finishes here.
        if (AppPreferences.getInstance().isDefaultDisabled()) {
            BrowserHelper.onWelcome(this);
            AppPreferences.getInstance().setDefaultDisabled(false);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // Copies the action, data with its type, and extras from the launching intent, so a
            // VIEW link or shortcut extras reach MainActivity unchanged. Empty actions and null
            // parts are skipped.
            Intent srcIntent = getIntent();
            if (srcIntent != null) {
                if (!TextUtils.isEmpty(srcIntent.getAction())) {
                    intent.setAction(srcIntent.getAction());
                }
                if (srcIntent.getData() != null) {
                    intent.setDataAndType(srcIntent.getData(), srcIntent.getType());
                }
                if (srcIntent.getExtras() != null) {
                    intent.putExtras(srcIntent);
                }
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }

    @Override
    protected boolean isFullScreenAllowed() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // When this screen is not the task root and startup has already run, the splash is
        // skipped. The transition animation is cleared, the code goes straight to the main screen,
        // and it returns true, which is what WebBaseActivity also returns after handing off.
        if (!isTaskRoot() && ActivityLifecycleMonitor.getInstance().isFinishing()) {
            overridePendingTransition(0, 0);
            openMainActivity();
            return true;
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        if (splashAd != null) {
            // Cancels the ad runner's pending work so no continuation fires after the activity is
            // destroyed.
            splashAd.cancelPending();
        }
        super.onDestroy();
    }

    @Override
    public boolean canProceed() {
        // Proceeding requires DeviceStateUtil to report both acceptance and readiness.
        return DeviceStateUtil.isAccepted() && DeviceStateUtil.isReady();
    }
}
