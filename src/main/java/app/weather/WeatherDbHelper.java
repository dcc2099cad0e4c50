/*
 * Creates the SQLite file behind WeatherDatabase at schema version 1, with tables city,
 * current_weather and weather whose columns are all NOT NULL text beside an autoincrement _id.
 */
package app.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper {

    WeatherDbHelper(Context context) {
        // Raising the version calls onUpgrade, which is empty, so a schema change needs code
        // there.
        super(context, "prisario_weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key_city is UNIQUE, so a second row with the same key fails to insert.
        String cityTable = "CREATE TABLE IF NOT EXISTS city("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key_city TEXT UNIQUE NOT NULL," // key, city;
                + "city_name TEXT NOT NULL," // city name;
                + "latitude TEXT NOT NULL,"
                + "longitude TEXT NOT NULL)";
        db.execSQL(cityTable);
        // Column names must match the ContentValues keys callers pass to saveWeather and the names
        // WeatherDatabase queries; this table uses temp_C and temp_F, while the weather table uses
        // tempC and tempF.
        String currentWeatherTable = "CREATE TABLE IF NOT EXISTS current_weather("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "observation_time TEXT NOT NULL," // observation time;
                + "temp_C TEXT NOT NULL," // temperature;
                + "temp_F TEXT NOT NULL," // temperature;
                + "weatherCode TEXT NOT NULL,"
                + "windspeedMiles TEXT NOT NULL," // wind speed ,use mile as an unit;
                + "windspeedKmph TEXT NOT NULL," // wind speed ,use km as an unit;
                + "winddirDegree TEXT NOT NULL,"
                + "winddir16Point TEXT NOT NULL,"
                + "precipMM TEXT NOT NULL,"
                + "humidity TEXT NOT NULL,"
                + "visibility TEXT NOT NULL,"
                + "pressure TEXT NOT NULL,"
                + "cloudcover TEXT NOT NULL," // cloud cover;
                + "FeelsLikeC TEXT NOT NULL,"
                + "FeelsLikeF TEXT NOT NULL)";
        db.execSQL(currentWeatherTable);
        // date is UNIQUE, so there is one forecast row per date; two days with the same date make
        // saveWeather's insert throw and roll back.
        String weatherTable = "CREATE TABLE IF NOT EXISTS weather("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date TEXT UNIQUE NOT NULL,"
                + "sunrise TEXT NOT NULL,"
                + "sunset TEXT NOT NULL,"
                + "moonrise TEXT NOT NULL,"
                + "moonset TEXT NOT NULL,"
                + "maxtempC TEXT NOT NULL,"
                + "mintempC TEXT NOT NULL,"
                + "maxtempF TEXT NOT NULL,"
                + "mintempF TEXT NOT NULL,"
                + "tempC TEXT NOT NULL,"
                + "tempF TEXT NOT NULL,"
                + "weatherCode TEXT NOT NULL,"
                + "windspeedMiles TEXT NOT NULL,"
                + "windspeedKmph TEXT NOT NULL,"
                + "winddirDegree TEXT NOT NULL,"
                + "winddir16Point TEXT NOT NULL,"
                + "precipMM TEXT NOT NULL,"
                + "humidity TEXT NOT NULL,"
                + "visibility TEXT NOT NULL,"
                + "pressure TEXT NOT NULL,"
                + "cloudcover TEXT NOT NULL,"
                + "FeelsLikeC TEXT NOT NULL,"
                + "FeelsLikeF TEXT NOT NULL,"
                + "chanceofrain TEXT NOT NULL)";
        db.execSQL(weatherTable);
    }

    /**
     * Empty, so an existing file keeps its version-1 tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
