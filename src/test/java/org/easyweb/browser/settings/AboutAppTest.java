/*
 * Walks the settings screen's rate, feedback and update-check rows in order, in one test on one
 * SettingActivity. Each tap is preceded by AppStart.allowNextTap, and started activities are read
 * from the shadow. The update check runs against LocalSite answering /version, set as the
 * update_server_url preference.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.prisario.browser.activity.ActivityFeedback;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser2.AppPreferences;

/** Rate, feedback and the update check of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

    @Test
    public void rateFeedbackAndUpdateCheck() throws Exception {
        AppStart.launch();
        SettingActivity settings = SettingsScreen.open();
        AppStart.allowNextTap();
        String pkg = settings.getPackageName();

        settings.findViewById(R.id.rate_for_us).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent must be a view intent for the store host whose id query parameter is
        // this app's own package.
        assertEquals("play.google.com", rate.getData().getHost());
        assertEquals(pkg, rate.getData().getQueryParameter("id"));

        AppStart.allowNextTap();
        settings.findViewById(R.id.feedback).performClick();
        Intent form = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), form.getComponent().getClassName());
        ActivityFeedback feedback = AppStart.open(ActivityFeedback.class, form).get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Feedback text to send");
        AppStart.allowNextTap();
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent chooser = null;
        // The mail chooser starts only after the send. The loop polls up to 50 times at 100 ms,
        // about 5 s, idling in between, until the shadow reports a started activity.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            AppStart.idle();
            chooser = shadowOf(feedback).getNextStartedActivity();
        }
        assertNotNull("no email chooser", chooser);
        // The chooser carries the mail intent in EXTRA_INTENT. Its recipients must be exactly the
        // one feedback_email string, and the typed text must appear somewhere in the string form
        // of its extras.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(feedback.getString(R.string.feedback_email)),
                Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertTrue(String.valueOf(email.getExtras()), String.valueOf(email.getExtras()).contains("Feedback text to send"));

        List<String> asked = new ArrayList<>();
        try (LocalSite server = new LocalSite()) {
            server.answer("/version", query -> {
                asked.add(query);
                // A version_code of 2147483647, the largest int, can never be below the installed
                // version, so the app should offer an update.
                return "{\"version_code\": 2147483647}".getBytes(StandardCharsets.UTF_8);
            });
            AppPreferences.getInstance().putString("update_server_url", server.url("/version"));
            AppStart.allowNextTap();
            // The dialog shown before the tap is kept so the loop can wait, up to about 5 s, for a
            // new one to replace it.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.check_for_update).performClick();
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == before; i++) {
                Thread.sleep(100);
                AppStart.idle();
            }
        }
        // There must be exactly one request, and its query must carry package= followed by the
        // app's package name.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("package=" + pkg));
        assertNotNull("no update dialog", ShadowDialog.getLatestDialog());
        // The update dialog's positive button must open the store page whose id is this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        Uri store = shadowOf(settings).getNextStartedActivity().getData();
        assertEquals(pkg, store.getQueryParameter("id"));
    }
}
