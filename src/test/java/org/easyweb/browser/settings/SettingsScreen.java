package org.easyweb.browser.settings;

import android.app.Application;
import android.content.Intent;

import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import app.utils.Throttle;

/** Opens the settings screen as the menu's settings item does. */
public final class SettingsScreen {
    private SettingsScreen() {
    }

    static SettingActivity open() {
        return controller().get();
    }

    static ActivityController<SettingActivity> controller() {
        Application app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager() reads the first shared storage volume, which the
        // host has none of until one is added.
        ShadowEnvironment.addExternalDir("shared");
        return AppStart.open(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    /**
     * The settings rows and the menu button drop taps within 680 ms of the last one (app.utils.Throttle, a process-wide
     * static); the host's clock starts again in each test, so a time left by an earlier test is cleared.
     */
    public static void allowNextTap() {
        try {
            Field last = Throttle.class.getDeclaredField("lastCallTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
