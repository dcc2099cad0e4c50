/*
 * Sets up process-wide services when the application starts and keeps the locale and theme in step
 * with configuration changes. onCreate runs setUp, which starts the lifecycle and connectivity
 * monitors, registers the theme, config and app listeners, and configures the download HTTP
 * client. setUp also installs and applies the locale provider and connects download notifications
 * to pending intents.
 */
package com.prisario.browser.activity;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import app.browser2.AppPreferences;
import app.browser2.DownloadIntents;
import app.browser2.ShortcutUtil;
import app.download2.DownloadManager;
import app.utils.ActivityLifecycleMonitor;
import utils.ConnectivityMonitor;
import app.utils.Logger;

import com.lb.library.AndroidUtil;

import org.easyweb.browser.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import startup.AppListener;
import startup.ConfigInitializer;
import app.theme.ThemeRefresher;

import manager.AppManager;

import config.AppConfigHolder;

import theme.ThemeManager;

import http.HttpClientConfig;

import app.http.DownloadRequestFactory;

import locale.LocaleManager;
import locale.LocaleUtils;

/**
 * Extends MultiDexApplication, and onCreate runs the shared setUp on itself.
 */
public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        setUp(this);
    }

    /**
     * The process set-up. The program's Application runs it once at start (through
     * startup.ServiceInitializer).
     */
    public static void setUp(Application app) {
        Logger.enabled = false;
        // Initialised before the notification set-up, because the pending intent factory gets the
        // Application through this monitor.
        ActivityLifecycleMonitor.getInstance().init(app);
        registerAppListeners();
        ConnectivityMonitor.getInstance().init(app);
        AndroidUtil.init(app, -1883037905);
        initHttpClient(app);
        // getLocale returns LocaleUtils' locale, and useEnglish follows the English switch in
        // AppPreferences.
        LocaleManager.setLocaleProvider(new LocaleManager.LocaleProvider() {
            @Override
            public Locale getLocale() {
                return LocaleUtils.getLocale(this);
            }

            @Override
            public boolean useEnglish() {
                return AppPreferences.getInstance().isEnglishSwitch();
            }
        });
        LocaleManager.applyLocale(app);
        initNotificationHelper();
    }

    private static void registerAppListeners() {
        ThemeManager.getInstance().loadConfig(new ThemeRefresher());
        AppConfigHolder.getInstance().register(new ConfigInitializer());
        AppManager.getInstance().addListener(new AppListener());
    }

    private static void initNotificationHelper() {
        DownloadManager.getInstance().setNotificationType(R.drawable.icon_load_micro);
        // Each factory method builds its pending intent for the download tag against the
        // Application held by the lifecycle monitor: open maps to restore, cancel to pause, and
        // content to open.
        DownloadManager.getInstance().setPendingIntentFactory(new DownloadManager.PendingIntentFactory() {
            @Override
            public PendingIntent getOpenIntent(String tag) {
                return DownloadIntents.createRestorePendingIntent(ActivityLifecycleMonitor.getInstance().getApplication(), tag);
            }

            @Override
            public PendingIntent getCancelIntent(String tag) {
                return DownloadIntents.createPausePendingIntent(ActivityLifecycleMonitor.getInstance().getApplication(), tag);
            }

            @Override
            public PendingIntent getContentIntent(String tag) {
                return DownloadIntents.createOpenPendingIntent(ActivityLifecycleMonitor.getInstance().getApplication(), tag);
            }
        });
    }

    private static void initHttpClient(Context context) {
        // Connect and read timeouts are 20,000 ms (20 s) each, and requests built by
        // DownloadRequestFactory get at most 2 retries.
        HttpClientConfig.Builder head = new HttpClientConfig.Builder();
        head.connectTimeout(20_000L, TimeUnit.MILLISECONDS);
        head.readTimeout(20_000L, TimeUnit.MILLISECONDS);
        DownloadRequestFactory.getInstance()
                .setContext(context)
                .setHttpClient(head.build())
                .setMaxRetry(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale and shortcuts are refreshed before the theme listeners are notified and
        // before the superclass call.
        LocaleManager.applyConfiguration(this, newConfig);
        ShortcutUtil.addAppShortcuts(getApplicationContext());
        // Keeps only the night bits, such as UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO, and the theme
        // manager receives them with remoteUpdate set to true.
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean remoteUpdate = true;
        ThemeManager.getInstance().notifyChangeListener(this, uiMode, remoteUpdate);
        super.onConfigurationChanged(newConfig);
    }
}
