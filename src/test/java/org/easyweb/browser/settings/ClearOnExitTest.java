/*
 * Selects history and location access in the clear-on-exit sheet of the settings screen and checks
 * that the selection is stored. It then checks that the main menu's exit clears the history, the
 * stored location answer and the geolocation grants. Finally it checks that the stored selection
 * clears history again at the next launch.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.browser2.AppPreferences;
import app.prefs.BookmarkManager;

/** What the clear-on-exit sheet selects is cleared by the menu's exit and at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeolocation.class)
public class ClearOnExitTest {

    /**
     * Scans the whole history list for an exact string match of the URL; an empty history gives
     * false.
     */
    private static boolean inHistory(String url) {
        for (UserHistoryItem item : BookmarkManager.getInstance().getHistory()) {
            if (url.equals(item.getUrl())) return true;
        }
        return false;
    }

    @Test
    public void exitAndNextStartClearTheSelectedData() {
        MainActivity main = AppStart.launch().get();
        SettingActivity settings = SettingsScreen.open();
        AppStart.allowNextTap();
        settings.findViewById(R.id.clear_private_data_exit_layout).performClick();
        AppStart.idle();
        // The sheet is a DialogFragment found by its tag, so its rows are looked up in its Dialog
        // rather than in the activity's views.
        Dialog sheet = ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("ClearDataDialog")).getDialog();
        sheet.findViewById(R.id.browser_history_layout).performClick();
        sheet.findViewById(R.id.location_access_layout).performClick();
        // The setting button stores the two checked rows as the preferences asserted next.
        sheet.findViewById(R.id.setting).performClick();
        AppStart.idle();
        assertTrue(AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
        assertTrue(AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false));

        String url = "https://clear-exit.test/menu";
        BookmarkManager.getInstance().saveHistory(UserHistoryItem.create("Exit", url));
        BookmarkManager.getInstance().setMode("https://clear-exit.test/", 1);
        ShadowGeolocation.GRANTS.put("https://clear-exit.test/", true);
        AppStart.menu(main, R.id.exit);
        assertFalse("menu exit kept the history", inHistory(url));
        assertTrue(BookmarkManager.getInstance().getMode("https://clear-exit.test/") == 0);
        assertTrue(ShadowGeolocation.GRANTS.isEmpty());

        String next = "https://clear-exit.test/start";
        BookmarkManager.getInstance().saveHistory(UserHistoryItem.create("Start", next));
        // A fresh launch, with the choice still stored, must also clear the history saved after
        // the exit.
        AppStart.launch();
        assertFalse("the next start kept the history", inHistory(next));
    }
}
