/*
 * Checks the background playback setting. With the mode off, the current web view is disabled once
 * the browser goes to the background. After audio is chosen in the settings bottom sheet, the
 * value 1 is stored, the summary text changes, and the web view stays enabled. The class runs with
 * ShadowWebSettingsCompat and instruments androidx.webkit.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.prefs.WebPrefs;
import app.search.WebViewManager;

/** The background playback mode keeps the page playing when the browser goes to the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class BackgroundPlaybackTest {

    /** The page's web view after the browser went to the background. */
    private static boolean keepsRunningInBackground(ActivityController<MainActivity> main) {
        // Pauses the activity and hides the web view's window, and reads isEnabled as the running
        // flag. It then resumes and shows the window again, so the same controller and view can be
        // checked a second time.
        View web = WebViewManager.getInstance().getCurrentWebView();
        main.pause();
        web.dispatchWindowVisibilityChanged(View.GONE);
        boolean running = web.isEnabled();
        main.resume();
        web.dispatchWindowVisibilityChanged(View.VISIBLE);
        return running;
    }

    @Test
    public void audioModeIsStoredAndKeepsThePageRunning() {
        ActivityController<MainActivity> main = AppStart.view("http://127.0.0.1:1/media");
        // Playback is set off directly, so the first check starts from a known mode.
        WebPrefs.getInstance().setBackgroundPlaybackValue(WebPrefs.PLAYBACK_OFF);
        assertFalse(keepsRunningInBackground(main));

        SettingActivity settings = SettingsScreen.open();
        AppStart.allowNextTap();
        settings.findViewById(R.id.setting_background_playback).performClick();
        AppStart.idle();
        // The choices live in the dialog of the DialogFragment tagged MenuListBottomDialog.
        Dialog sheet = ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MenuListBottomDialog")).getDialog();
        String audio = settings.getString(R.string.play_audio_in_background);
        // The tap goes to the parent of the text view showing play_audio_in_background, the row,
        // before the positive button confirms it.
        View row = (View) AppStart.findText(sheet.getWindow().getDecorView(), audio).getParent();
        row.performClick();
        sheet.findViewById(R.id.bottom_menu_list_positive).performClick();
        AppStart.idle();

        // The audio choice is stored as 1, and the summary must switch to
        // play_audio_in_background_2.
        assertEquals(1, WebPrefs.getInstance().getBackgroundPlaybackValue());
        TextView shown = settings.findViewById(R.id.setting_background_playback_text);
        assertEquals(settings.getString(R.string.play_audio_in_background_2), shown.getText().toString());
        assertTrue(keepsRunningInBackground(main));
    }
}
