/*
 * A single RemoteViews layout serves both types: show toggles which child views are visible, fills
 * in the weather text when needed, and posts the result under a fixed id on a channel built by
 * NotificationBuilderFactory. updateNotification follows the config flag, while show and cancel
 * act directly. Every tap target gets its own PendingIntent to MainActivity carrying the tapped
 * entry's type string.
 */
package com.prisario.browser.activity.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.UnitSettingActivity;

import org.easyweb.browser.R;

import app.browser2.AppPreferences;
import app.browser2.UnitConverter;
import app.notification.NotificationBuilderFactory;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import app.weather.model.City;
import app.weather.model.WeatherData;
import config.AppConfigHolder;
import weathericon.WeatherIcons;

/**
 * The ongoing notification of the notification bar setting (NotificationActivity, event 109). Type
 * 0 (prisario_notification_type) shows the stored city's current weather, any other type a search
 * bar with text, voice and news entries; both have the settings entry. Each tap opens MainActivity
 * with the extra key_search_type.
 */
public class NotificationHelper {
    /**
     * A fixed id shared by show and cancel, so showing again replaces the notification instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 0x6e62;
    /**
     * The application context, so the helper never holds on to an activity that was passed in.
     */
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Shows the notification while the setting is on, and cancels it when off. */
    public void updateNotification() {
        if (AppConfigHolder.getInstance().getConfig().notificationEnabled) {
            show();
        } else {
            cancel();
        }
    }

    public void show() {
        // Any nonzero stored type picks the search bar; 0, or an unset preference, picks weather.
        boolean search = AppPreferences.getInstance().getInt("prisario_notification_type", 0) != 0;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_search_bar);
        // The search entries and the weather text exclude each other: each is visible exactly when
        // the other is gone.
        views.setViewVisibility(R.id.notification_search_text, search ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.notification_voice, search ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.notification_hotspot, search ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.notification_weather, search ? View.GONE : View.VISIBLE);
        if (search) {
            views.setOnClickPendingIntent(R.id.notification_search_text, tapIntent("text_type"));
            views.setOnClickPendingIntent(R.id.notification_voice, tapIntent("voice_type"));
            views.setOnClickPendingIntent(R.id.notification_hotspot, tapIntent("hotspot"));
        } else {
            views.setTextViewText(R.id.notification_weather, weatherText());
            views.setOnClickPendingIntent(R.id.notification_weather, tapIntent("weather_type"));
        }
        // The settings entry is wired in both types.
        views.setOnClickPendingIntent(R.id.notification_setting, tapIntent("setting"));
        NotificationCompat.Builder builder = NotificationBuilderFactory.with(context)
                .channelId("notification_search_bar")
                .channelName(context.getString(R.string.notification_bar_channel))
                .getBuilder();
        // setOngoing stops the user from swiping the bar away, and setShowWhen(false) hides the
        // timestamp.
        builder.setSmallIcon(R.drawable.download_notification_icon)
                .setCustomContentView(views)
                .setOngoing(true)
                .setShowWhen(false);
        // notify with the same id updates an existing notification in place.
        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /** The city, its temperature in the unit chosen for the weather screen, and the sky. */
    private String weatherText() {
        City city = WeatherDatabase.getInstance().queryCity();
        // With no stored city, or a city without a name, the notification shows the no-city
        // string.
        if (city == null || TextUtils.isEmpty(city.getName())) {
            return context.getString(R.string.notification_bar_no_city);
        }
        WeatherData weather = WeatherDatabase.getInstance().queryCurrentWeather();
        // A city with no current weather shows only its name.
        if (weather == null) {
            return city.getName();
        }
        int unit = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        // The stored unit indexes temperatureUnits, wrapped by the modulo, so 3 with three units
        // picks entry 0; the weather code string is parsed to an int for the phrase lookup.
        return city.getName() + "  " + UnitConverter.formatTemperature(weather.get("tempC"),
                UnitSettingActivity.temperatureUnits[unit % UnitSettingActivity.temperatureUnits.length], true)
                + "  " + WeatherIcons.getWeatherPhrase(context, Integer.parseInt(weather.get("weatherCode")));
    }

    /** One request code a type, so the entries' intents, which differ only in the extra, stay apart. */
    private PendingIntent tapIntent(String type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_search_type", type);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a shared request code, FLAG_UPDATE_CURRENT would overwrite the earlier entries'
        // extra with the last type. Android 12 and up require a mutability flag, and immutable is
        // enough because nothing fills in the intent later.
        return PendingIntent.getActivity(context, type.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
