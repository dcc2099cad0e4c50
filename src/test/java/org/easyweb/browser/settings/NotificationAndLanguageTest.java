package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.browser2.AppPreferences;

/** J39: the notification search bar setting; J40: the English switch. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndLanguageTest {

    @Test
    public void notificationTypeIsStoredAndShownAgain() {
        AppStart.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
        NotificationActivity screen = AppStart.open(NotificationActivity.class, intent).get();
        View toggle = screen.findViewById(R.id.notification_on_off);
        toggle.setPressed(true);
        toggle.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_type_layout).getVisibility());
        screen.findViewById(R.id.notification_search).performClick();
        assertEquals(1, AppPreferences.getInstance().getInt("prisario_notification_type", 0));

        NotificationActivity again = AppStart.open(NotificationActivity.class, intent).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.notification_search_indicator).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.notification_weather_indicator).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void englishSwitchAppliesTheLocale() {
        AppStart.launch();
        SettingActivity settings = SettingsScreen.open();
        assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        View english = settings.findViewById(R.id.setting_switch_english);
        english.setPressed(true);
        english.performClick();
        AppStart.idle();
        assertTrue(AppPreferences.getInstance().isEnglishSwitch());
        assertEquals(Locale.ENGLISH.getLanguage(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        SettingActivity next = SettingsScreen.open();
        assertEquals(Locale.ENGLISH.getLanguage(), next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A new start of the program: the resources come back in the system's language, and the
        // process set-up puts the stored choice in place again.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        App.setUp(RuntimeEnvironment.getApplication());
        SettingActivity restarted = SettingsScreen.open();
        assertEquals(Locale.ENGLISH.getLanguage(), restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
