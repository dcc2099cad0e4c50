/*
 * Stores one city with its current weather and forecast days in SQLite through a process-wide
 * singleton. Each query or save first calls openDatabase, which opens the writable database only
 * when the shared counter goes from 0 to 1. It ends with closeCursor, which closes the database
 * again when the counter falls back to 0, so the two calls must stay paired in finally blocks.
 * Queries read every column as a string into City or WeatherData objects and return null on an
 * empty table or on any exception. saveWeather wipes all three tables and writes the new set
 * inside one transaction.
 */
package app.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.utils.ActivityLifecycleMonitor;
import app.utils.CloseUtils;
import app.weather.model.City;
import app.weather.model.WeatherData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherDatabase {

    private static WeatherDatabase instance = null;

    /**
     * Built on the Application held by ActivityLifecycleMonitor, so the first getInstance needs
     * the monitor to already have it.
     */
    private final WeatherDbHelper helper;
    /**
     * Shared handle, meaningful only while openCount is above zero.
     */
    private SQLiteDatabase database;
    /**
     * Number of callers currently between openDatabase and closeCursor.
     */
    private AtomicInteger openCount = new AtomicInteger();


    private WeatherDatabase() {
        helper = new WeatherDbHelper(ActivityLifecycleMonitor.getInstance().getApplication());
    }

    // The database itself is closed only when the last open user releases it.
    private synchronized void closeCursor(Cursor cursor) {
        // Example: two overlapping queries raise the count to 2; the first to finish only closes
        // its cursor, and the second brings the count to 0 and closes the database as well.
        // saveWeather passes a null cursor just to release its count.
        if (this.openCount.decrementAndGet() == 0) {
            CloseUtils.closeQuietly(cursor, this.database);
        } else {
            CloseUtils.closeQuietly(cursor, null);
        }
    }

    public static WeatherDatabase getInstance() {
        if (instance == null) {
            synchronized (WeatherDatabase.class) {
                if (instance == null)
                    instance = new WeatherDatabase();
            }
        }
        return instance;
    }

    /**
     * Synchronized with closeCursor, so an open cannot interleave with the close of the last user;
     * only the first opener fetches the handle, and later ones reuse it.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (this.openCount.incrementAndGet() == 1)
            this.database = helper.getWritableDatabase();
        return this.database;
    }

    public City queryCity() {
        SQLiteDatabase database = this.openDatabase();
        Cursor cursor = null;
        try {
            String countCityTables = "select [key_city], [city_name], [latitude], [longitude] from city";
            cursor = database.rawQuery(countCityTables, null);
            // Reads only the first row; after saveWeather the table holds at most one.
            if (cursor == null || !cursor.moveToFirst())
                return null;
            City city = new City();
            city.setKeyCity(cursor.getString(cursor.getColumnIndex("key_city")));
            city.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
            city.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            city.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            return city;
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    public WeatherData queryCurrentWeather() {
        SQLiteDatabase database = this.openDatabase();
        Cursor cursor = null;
        try {
            String queryCurrentWeatherSql = "select [observation_time], [temp_C], [temp_F], " +
                    "[weatherCode], [windspeedMiles], [windspeedKmph], [winddirDegree], [winddir16Point]," +
                    " [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF] from current_weather";
            cursor = database.rawQuery(queryCurrentWeatherSql, null);
            // Takes the last row if several are present.
            if (cursor == null || !cursor.moveToLast())
                return null;
            WeatherData currentWeather = new WeatherData();
            currentWeather.put("observation_time", cursor.getString(cursor.getColumnIndex("observation_time")));
            // temp_C and temp_F are stored under the keys tempC and tempF; every other key equals
            // its column name.
            currentWeather.put("tempC", cursor.getString(cursor.getColumnIndex("temp_C")));
            currentWeather.put("tempF", cursor.getString(cursor.getColumnIndex("temp_F")));
            currentWeather.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
            currentWeather.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
            currentWeather.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
            currentWeather.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
            currentWeather.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
            currentWeather.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
            currentWeather.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
            currentWeather.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
            currentWeather.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
            currentWeather.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
            currentWeather.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
            currentWeather.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
            return currentWeather;
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<WeatherData> queryWeatherList() {
        SQLiteDatabase database = this.openDatabase();
        Cursor cursor = null;
        try {
            String queryWeatherListSql = "select [date], [sunrise], [sunset]," +
                    " [moonrise], [moonset], [maxtempC], [mintempC], [maxtempF], [mintempF], [tempC], " +
                    "[tempF], [weatherCode], [windspeedMiles], [windspeedKmph], [winddirDegree], [winddir16Point], " +
                    "[precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF],[chanceofrain] from weather";
            cursor = database.rawQuery(queryWeatherListSql, null);
            // An empty table gives null, not an empty list.
            if (cursor == null || !cursor.moveToFirst())
                return null;
            // One WeatherData per row, in the order SQLite returns them, since the query has no
            // ORDER BY.
            List<WeatherData> list = new ArrayList<>(cursor.getCount());
            do {
                WeatherData weather = new WeatherData();
                weather.put("date", cursor.getString(cursor.getColumnIndex("date")));
                weather.put("sunrise", cursor.getString(cursor.getColumnIndex("sunrise")));
                weather.put("sunset", cursor.getString(cursor.getColumnIndex("sunset")));
                weather.put("moonrise", cursor.getString(cursor.getColumnIndex("moonrise")));
                weather.put("moonset", cursor.getString(cursor.getColumnIndex("moonset")));
                weather.put("maxtempC", cursor.getString(cursor.getColumnIndex("maxtempC")));
                weather.put("mintempC", cursor.getString(cursor.getColumnIndex("mintempC")));
                weather.put("maxtempF", cursor.getString(cursor.getColumnIndex("maxtempF")));
                weather.put("mintempF", cursor.getString(cursor.getColumnIndex("mintempF")));
                weather.put("tempC", cursor.getString(cursor.getColumnIndex("tempC")));
                weather.put("tempF", cursor.getString(cursor.getColumnIndex("tempF")));
                weather.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                weather.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                weather.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                weather.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                weather.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                weather.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                weather.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                weather.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                weather.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                weather.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                weather.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                weather.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                weather.put("chanceofrain", cursor.getString(cursor.getColumnIndex("chanceofrain")));
                list.add(weather);
            } while (cursor.moveToNext());
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Replaces the stored city and its weather in one transaction: the city, the current weather
     * and the forecast days, each given by column name. On failure nothing changes and false is
     * returned.
     */
    public boolean saveWeather(City city, ContentValues currentWeather, List<ContentValues> days) {
        SQLiteDatabase database = this.openDatabase();
        try {
            // The inner finally ends the transaction on every path; without
            // setTransactionSuccessful the transaction rolls back, so a failed step leaves the old
            // rows in place.
            database.beginTransaction();
            try {
                // Clearing all rows first keeps the city and current_weather tables to one row
                // each after a save.
                database.delete("city", null, null);
                database.delete("current_weather", null, null);
                database.delete("weather", null, null);
                ContentValues values = new ContentValues();
                values.put("key_city", city.getKeyCity());
                values.put("city_name", city.getName());
                values.put("latitude", city.getLatitude());
                values.put("longitude", city.getLongitude());
                // insertOrThrow throws on a constraint violation, such as a NOT NULL column
                // missing from a ContentValues or two days sharing a date. The rollback follows
                // and the method returns false; a null city ends the same way.
                database.insertOrThrow("city", null, values);
                database.insertOrThrow("current_weather", null, currentWeather);
                for (ContentValues day : days) {
                    database.insertOrThrow("weather", null, day);
                }
                database.setTransactionSuccessful();
                return true;
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Releases this call's count on every path, including failure.
            closeCursor(null);
        }
    }
}
