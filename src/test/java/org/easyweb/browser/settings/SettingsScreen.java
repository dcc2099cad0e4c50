/*
 * Opens SettingActivity through AppStart with an explicit intent. It first adds a shared external
 * storage directory so the screen's storage check can run on the host. The open method returns the
 * activity, and controller returns the lifecycle controller for tests that pause, resume or
 * receive results on it.
 */
package org.easyweb.browser.settings;

import android.app.Application;
import android.content.Intent;

import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Opens the settings screen as the menu's settings item does. */
public final class SettingsScreen {
    private SettingsScreen() {
    }

    public static SettingActivity open() {
        return controller().get();
    }

    static ActivityController<SettingActivity> controller() {
        Application app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager() reads the first shared storage volume, which the
        // host has none of until one is added.
        ShadowEnvironment.addExternalDir("shared");
        return AppStart.open(SettingActivity.class, new Intent(app, SettingActivity.class));
    }
}
