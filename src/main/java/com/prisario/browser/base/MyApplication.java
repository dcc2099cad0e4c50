/*
 * Application subclass that hooks process start-up and global configuration changes, and offers
 * static helpers that reset shared state and close every screen. attachBaseContext runs the
 * installer once the base context is attached, init adds service start-up after the parent's own
 * init, and exitApp reuses resetState.
 */
package com.prisario.browser.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.webviewlib.service.DownloadService;
import com.prisario.base.activity.BApplication;

import app.utils.ActivityLifecycleMonitor;

import startup.ServiceInitializer;

import bootstrap.Installer;

import executor.BackgroundExecutor;

import locale.LocaleUtil;

import config.AppConfigHolder;

import theme.ThemeManager;

import app.browser2.ShortcutUtil;

public class MyApplication extends BApplication {
    private void refreshResources() {
        ShortcutUtil.addAppShortcuts(getApplicationContext());
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the application's base context is already set when the installer
        // receives it.
        Installer.install(this);
    }

    //配置更变
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The locale is applied first, shortcut rebuilding goes to a background executor so it
        // does not block this callback, and theme listeners receive only the night-mode bits of
        // uiMode, all before the parent handler runs.
        LocaleUtil.applyLocale(this, newConfig);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshResources();
            }
        });
        ThemeManager.getInstance().notifyChangeListener(this, newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void init(Application application) {
        super.init(application);
        new ServiceInitializer().init(application);
    }

    public static void resetState() {
        // Clears the auto-play and auto-load flags and sets startPage to -1 on the shared config
        // before every activity is finished.
        AppConfigHolder.getInstance().getConfig().autoPlay = false;
        AppConfigHolder.getInstance().getConfig().autoLoad = false;
        AppConfigHolder.getInstance().getConfig().startPage = -1;
        ActivityLifecycleMonitor.getInstance().finishAllActivities();
        // The download service is started again, with null arguments, only when it is already
        // running and an application instance is available.
        if (DownloadService.isRunning()) {
            Application application = ActivityLifecycleMonitor.getInstance().getApplication();
            if (application != null)
                DownloadService.startService(application, null, null);
        }
    }

    /**
     * Leaves the program from its last page, once the caller has released the web views: the same
     * reset as the menu's exit, which finishes every screen.
     */
    public static void exitApp() {
        resetState();
    }

}
