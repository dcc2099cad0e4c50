/*
 * Runs the weather feature against LocalSite, a local HTTP server whose handlers answer the search
 * and weather paths with fixed JSON. The server URL is written into the weather_sp preference
 * before launch. AddCityActivity then searches, and a tap on a result stores the city and its
 * forecast in WeatherDatabase. A WeatherActivity opened earlier must then show that city. Last,
 * the unit screen switches to Fahrenheit and the same screen must redraw. The day helper builds
 * one forecast day.
 */
package org.easyweb.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.weather.WeatherDatabase;

import com.prisario.browser.activity.AddCityActivity;
import com.prisario.browser.activity.UnitSettingActivity;
import com.prisario.browser.activity.WeatherActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Weather (weather_sp weather_server_url -> prisario_weather.db -> WeatherActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

    /** Add a city found by the weather server: its weather is stored and the weather screen shows it. */
    @Test
    public void addedCityWeatherIsStoredAndShown() throws Exception {
        // There is one search result. Its latitude and longitude must match the q= filter of the
        // weather handler, otherwise the weather call gets an empty object.
        String search = "{\"search_api\":{\"result\":[{\"areaName\":[{\"value\":\"Paris\"}],"
                + "\"country\":[{\"value\":\"France\"}],\"latitude\":\"48.857\",\"longitude\":\"2.352\"}]}}";
        // temp_C 10 and temp_F 50 are the values checked on screen before and after the unit
        // switch. The second day built by day has a maximum of 19, which the list assertion reads
        // at index 1.
        String weather = "{\"data\":{\"current_condition\":[{\"observation_time\":\"10:00 AM\",\"temp_C\":\"10\","
                + "\"temp_F\":\"50\",\"weatherCode\":\"113\",\"windspeedMiles\":\"5\",\"windspeedKmph\":\"8\","
                + "\"winddirDegree\":\"90\",\"winddir16Point\":\"E\",\"precipMM\":\"0.0\",\"humidity\":\"40\","
                + "\"visibility\":\"10\",\"pressure\":\"1015\",\"cloudcover\":\"0\",\"FeelsLikeC\":\"21\",\"FeelsLikeF\":\"70\"}],"
                + "\"weather\":[" + day("2026-12-15", "23", "12") + "," + day("2026-12-16", "19", "9") + "]}}";
        try (LocalSite server = new LocalSite()) {
            // Each handler answers by the query text. Any search other than query=Paris gets {},
            // which is how the Nowhere search ends in the empty hint with no row.
            server.answer("/search.ashx", query -> (query.contains("query=Paris") ? search : "{}").getBytes(StandardCharsets.UTF_8));
            server.answer("/weather.ashx", query -> (query.contains("q=48.857,2.352") ? weather : "{}").getBytes(StandardCharsets.UTF_8));
            // commit writes the preference synchronously before launch. server.url("") gives the
            // server's base address, onto which the app adds the paths.
            RuntimeEnvironment.getApplication().getSharedPreferences("weather_sp", Context.MODE_PRIVATE).edit()
                    .putString("weather_server_url", server.url("")).commit();
            AppStart.launch();
            // The weather screen is created before any city exists. Its title and temperature
            // checks below therefore show that it picks up a city added afterwards.
            ActivityController<WeatherActivity> screen = AppStart.open(WeatherActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), WeatherActivity.class));

            ActivityController<AddCityActivity> add = AppStart.open(AddCityActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), AddCityActivity.class));
            // A name the server does not know: the empty hint, no row.
            ((EditText) add.get().findViewById(R.id.search_text)).setText("Nowhere");
            add.get().findViewById(R.id.search_icon).performClick();
            AppStart.settle();
            assertEquals(View.VISIBLE, add.get().findViewById(R.id.empty_hint).getVisibility());
            ((EditText) add.get().findViewById(R.id.search_text)).setText("Paris");
            add.get().findViewById(R.id.search_icon).performClick();
            AppStart.settle();
            // The row text joins areaName and country from the search answer. Tapping it stores
            // the city, and the add screen finishes.
            AppStart.findText(add.get().findViewById(R.id.search_city_list), "Paris, France").performClick();
            AppStart.settle();
            assertTrue(add.get().isFinishing());

            // The city name is stored joined. tempC comes from current_condition, the two rows
            // come from the weather array, and maxtempC at index 1 is the second day's 19.
            assertEquals("Paris, France", WeatherDatabase.getInstance().queryCity().getName());
            assertEquals("10", WeatherDatabase.getInstance().queryCurrentWeather().get("tempC"));
            assertEquals(2, WeatherDatabase.getInstance().queryWeatherList().size());
            assertEquals("19", WeatherDatabase.getInstance().queryWeatherList().get(1).get("maxtempC"));

            assertEquals("Paris, France", ((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle().toString());
            TextView temp = screen.get().findViewById(R.id.current_weather_temp);
            assertEquals("10", temp.getText().toString());

            // Units: Fahrenheit, chosen on the unit screen, shows on the weather screen.
            ActivityController<UnitSettingActivity> units = AppStart.open(UnitSettingActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), UnitSettingActivity.class));
            units.get().findViewById(R.id.temperature).performClick();
            AppStart.idle();
            Dialog picker = ShadowDialog.getLatestDialog();
            // The Fahrenheit option is found by its ℉ sign in the picker's window, then confirmed
            // with the positive button.
            AppStart.clickable(AppStart.findText(picker.getWindow().getDecorView(), "\u2109")).performClick();
            picker.findViewById(R.id.confirm_dialog_positive).performClick();
            AppStart.settle();
            // temperature_unit becomes 1 for Fahrenheit, with 0 read when the key is missing. The
            // TextView held since before the switch must then show temp_F, 50, so the screen
            // updates in place.
            assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("weather_sp", Context.MODE_PRIVATE)
                    .getInt("temperature_unit", 0));
            assertEquals("50", temp.getText().toString());
        }
    }

    /**
     * max and min fill maxtempC and mintempC, and max also fills the single hourly tempC. The
     * Fahrenheit, astronomy and other fields are fixed, so every day carries the full set of keys.
     */
    private static String day(String date, String max, String min) {
        return "{\"date\":\"" + date + "\",\"maxtempC\":\"" + max + "\",\"mintempC\":\"" + min + "\",\"maxtempF\":\"70\","
                + "\"mintempF\":\"50\",\"astronomy\":[{\"sunrise\":\"07:00 AM\",\"sunset\":\"05:00 PM\","
                + "\"moonrise\":\"08:00 PM\",\"moonset\":\"09:00 AM\"}],\"hourly\":[{\"tempC\":\"" + max + "\",\"tempF\":\"70\","
                + "\"weatherCode\":\"113\",\"windspeedMiles\":\"5\",\"windspeedKmph\":\"8\",\"winddirDegree\":\"90\","
                + "\"winddir16Point\":\"E\",\"precipMM\":\"0.0\",\"humidity\":\"40\",\"visibility\":\"10\","
                + "\"pressure\":\"1015\",\"cloudcover\":\"0\",\"FeelsLikeC\":\"21\",\"FeelsLikeF\":\"70\",\"chanceofrain\":\"10\"}]}";
    }
}
