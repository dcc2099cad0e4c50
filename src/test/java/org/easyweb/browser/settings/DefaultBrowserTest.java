/*
 * Drives the default-browser row of the settings screen through Robolectric's RoleManager shadow.
 * Each tap asks for the browser role with request code 301. A RESULT_CANCELED with no dialog makes
 * the screen open DefaultBrowserActivity as a guide, while a granted role leaves the switch
 * checked. An http link is first made to resolve to the system chooser, so the program starts out
 * not being the default.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;

import com.prisario.browser.activity.DefaultBrowserActivity;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;

/** Making the program the default browser from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserTest {

    @Test
    public void roleRequestMakesTheDefaultAndAQuickRefusalOpensTheGuide() {
        AppStart.launch();
        // No default chosen yet: a plain http link resolves to the system's chooser.
        Intent link = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory(Intent.CATEGORY_BROWSABLE).setDataAndType(Uri.parse("http://"), null);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ResolverActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, chooser);
        ActivityController<SettingActivity> screen = SettingsScreen.controller();
        SettingActivity settings = screen.get();
        // The role manager's shadow is extracted so the test can declare the browser role
        // available now and held later.
        ShadowRoleManager roles = (ShadowRoleManager) org.robolectric.shadow.api.Shadow.extract(
                settings.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_BROWSER);
        CompoundButton state = settings.findViewById(R.id.setting_default_browser);
        AppStart.idle();
        // Drops whatever the screen started while opening, so the next started activity read after
        // the refusal is the one the refusal caused.
        shadowOf(settings).clearNextStartedActivities();

        // The system refuses at once (no dialog shown): the guide screen is the fallback.
        AppStart.allowNextTap();
        settings.findViewById(R.id.setting_default_browser_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(301, request.requestCode);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(DefaultBrowserActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(state.isChecked());

        // The user grants the role: the switch shows the program as the default.
        AppStart.allowNextTap();
        settings.findViewById(R.id.setting_default_browser_layout).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(301, request.requestCode);
        // The role is added while the screen is paused and before the OK result arrives, as when
        // the system dialog covers the screen. The switch is checked only after the resume and an
        // idle, so the screen's refresh on those steps must see the held role.
        screen.pause();
        roles.addHeldRole(RoleManager.ROLE_BROWSER);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        screen.resume();
        AppStart.idle();
        assertTrue(state.isChecked());
    }
}
