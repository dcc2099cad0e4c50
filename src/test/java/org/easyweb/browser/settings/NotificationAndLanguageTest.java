/*
 * Two settings tests. The first turns the notification bar on from NotificationActivity, feeds it
 * stored weather through the event bus, switches it to the search type and taps each of its texts.
 * Here notificationBar inflates the single posted notification to find texts, and tap hands the
 * resulting intent to the running MainActivity and returns what that screen starts next. The
 * second test switches a French-configured program to English and checks that the choice survives
 * a new process set-up.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.WeatherActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.BrowseJobTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.browser2.AppPreferences;
import org.greenrobot.eventbus.EventBus;
import event.MessageEvent;
import app.weather.WeatherDatabase;
import app.weather.model.City;

/** The notification search bar setting; the English switch. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndLanguageTest {

    /**
     * The setting posts the notification bar of the chosen type and cancels it; its taps, handed to
     * the running main screen as the system does, open what their key_search_type asks.
     */
    @Test
    public void notificationBarFollowsTheSettingAndItsTapsOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = AppStart.launch();
        City city = new City();
        city.setKeyCity("paris");
        city.setCityName("Paris, France");
        city.setLatitude("48.857");
        city.setLongitude("2.352");
        ContentValues now = new ContentValues();
        // Every listed weather column gets "0"; only temp_C and the weather code vary, and the 10
        // shows as 10℃ in the bar text tapped below.
        for (String column : ("observation_time temp_F windspeedMiles windspeedKmph winddirDegree winddir16Point"
                + " precipMM humidity visibility pressure cloudcover FeelsLikeC FeelsLikeF").split(" ")) {
            now.put(column, "0");
        }
        now.put("temp_C", "10");
        now.put("weatherCode", "113");

        Intent intent = new Intent(app, NotificationActivity.class);
        NotificationActivity screen = AppStart.open(NotificationActivity.class, intent).get();
        View toggle = screen.findViewById(R.id.notification_on_off);
        // The screen acts only on pressed toggles, so the view is pressed first. It stays pressed,
        // which lets the second click on this same view at the end turn the bar off.
        toggle.setPressed(true);
        toggle.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_type_layout).getVisibility());
        assertNotNull(AppStart.findText(notificationBar(), "No city chosen yet"));
        // New weather stored, as the weather update does it, shows in the bar.
        assertTrue(WeatherDatabase.getInstance().saveWeather(city, now, Collections.emptyList()));
        // This event makes the bar pick up the stored weather, and the idle lets its handling
        // finish before the tap.
        EventBus.getDefault().post(new MessageEvent(400));
        AppStart.idle();
        assertEquals(WeatherActivity.class.getName(), tap(main, "Paris, France  10\u2103  Clear").getComponent().getClassName());

        screen.findViewById(R.id.notification_search).performClick();
        // The search row stores type 1 and reposts the bar, so the weather text is gone from the
        // one notification left.
        assertEquals(1, AppPreferences.getInstance().getInt("prisario_notification_type", 0));
        assertNull(AppStart.findText(notificationBar(), "Paris, France  10\u2103  Clear"));
        assertEquals(SearchActivity.class.getName(), tap(main, "Search or type URL").getComponent().getClassName());
        tap(main, "Voice");
        // The voice tap makes the main screen start speech recognition for a result with request
        // code 205, so the request is read from the activity's shadow.
        ShadowActivity.IntentForResult voice = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(205, voice.requestCode);
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", voice.intent.getAction());
        assertEquals(NotificationActivity.class.getName(), tap(main, "Settings").getComponent().getClassName());
        tap(main, "News");
        // The news tap loads the news page in the browser rather than starting another screen.
        assertEquals("https://news.google.com/", BrowseJobTest.loadedUrl());

        NotificationActivity again = AppStart.open(NotificationActivity.class, intent).get();
        // A second instance of the screen reads the stored type back: the search indicator is
        // shown and the weather one hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.notification_search_indicator).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.notification_weather_indicator).getVisibility());
        toggle.performClick();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** What the one posted notification shows. */
    private static View notificationBar() {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's RemoteViews applied against a FrameLayout parent inflate real views
        // that findText can search and click.
        return shown.get(0).contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a text of the notification bar and hands the intent sent to the main screen; returns the start that follows. */
    private static Intent tap(ActivityController<MainActivity> main, String text) {
        AppStart.findText(notificationBar(), text).performClick();
        // The bar's tap starts an activity through the application. It must target MainActivity,
        // and newIntent delivers it to the running screen as the system does for an open activity.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sent.getComponent().getClassName());
        main.newIntent(sent);
        AppStart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void englishSwitchAppliesTheLocale() {
        AppStart.launch();
        SettingActivity settings = SettingsScreen.open();
        // The fr-rFR qualifiers give the settings screen French resources before the switch is
        // touched.
        assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        View english = settings.findViewById(R.id.setting_switch_english);
        english.setPressed(true);
        english.performClick();
        AppStart.idle();
        // The switch stores its choice and also changes the application's configuration, so a
        // settings screen opened afterwards is in English.
        assertTrue(AppPreferences.getInstance().isEnglishSwitch());
        assertEquals(Locale.ENGLISH.getLanguage(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        SettingActivity next = SettingsScreen.open();
        assertEquals(Locale.ENGLISH.getLanguage(), next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A new start of the program: the resources come back in the system's language, and the
        // process set-up puts the stored choice in place again.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // Runs the process set-up directly. Once the qualifiers are French again, only the stored
        // choice can bring English back.
        App.setUp(RuntimeEnvironment.getApplication());
        SettingActivity restarted = SettingsScreen.open();
        assertEquals(Locale.ENGLISH.getLanguage(), restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
