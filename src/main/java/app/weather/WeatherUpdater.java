/*
 * Fetches weather and city searches from an HTTP JSON server and stores the weather. Once register
 * has run, EventBus event 111 leads to updateForLocation; updateCity serves cities the caller
 * already has. Both run update on the IO executor: update builds the request URL, reads the JSON
 * through get, and copies the named fields into ContentValues using the column arrays. It then
 * names the city if needed, saves, and posts event 400 when the save succeeds. searchCities reuses
 * get but runs on the caller's thread and returns its result. The only shared state is the
 * singleton's EventBus registration.
 */
package app.weather;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import app.utils.StreamUtils;
import app.weather.model.City;
import event.MessageEvent;
import executor.BackgroundExecutor;

/**
 * Fetches the weather from the weather server and writes it into prisario_weather.db (see
 * {@link WeatherDatabase#saveWeather}), then posts {@code MessageEvent(400)} so that
 * WeatherActivity reloads it. A failed request or an unreadable answer writes nothing, and the
 * screen keeps what it showed (nothing, the first time).
 *
 * <p>The server is the WeatherPrefs value {@code weather_server_url}, else the string resource
 * {@code weather_server_url}. Requests and answers (JSON):
 * <ul>
 * <li>{@code GET <url>/weather.ashx?q=<lat>,<lon>&format=json&num_of_days=7&tp=24&includelocation=yes}
 * answers {@code {"data": {"current_condition": [{<current_weather columns>}],
 * "weather": [{"date", "maxtempC", "mintempC", "maxtempF", "mintempF",
 * "astronomy": [{"sunrise", "sunset", "moonrise", "moonset"}], "hourly": [{<the other weather
 * columns>}]}], "nearest_area": [{"areaName": [{"value"}]}]}}}; a day's values come from the middle
 * entry of its {@code hourly} list.</li>
 * <li>{@code GET <url>/search.ashx?query=<text>&format=json} answers
 * {@code {"search_api": {"result": [{"areaName": [{"value"}], "country": [{"value"}], "latitude",
 * "longitude"}]}}}; an answer without {@code search_api} means no city matched.</li>
 * </ul>
 */
public class WeatherUpdater {

    /**
     * Key of the WeatherPrefs entry that overrides the server address; an absent or empty value
     * falls back to the resource.
     */
    public static final String KEY_SERVER_URL = "weather_server_url";
    private static final String TAG = "WeatherUpdater";

    /**
     * Each name is used both as the JSON key that is read and as the ContentValues key handed to
     * saveWeather, so it must match in both places.
     */
    private static final String[] CURRENT_COLUMNS = {"observation_time", "temp_C", "temp_F", "weatherCode",
            "windspeedMiles", "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity",
            "visibility", "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF"};
    private static final String[] DAY_COLUMNS = {"date", "maxtempC", "mintempC", "maxtempF", "mintempF"};
    private static final String[] ASTRONOMY_COLUMNS = {"sunrise", "sunset", "moonrise", "moonset"};
    /**
     * The hourly entries spell some keys differently from the current entry (tempC against
     * temp_C), so the two arrays are not interchangeable.
     */
    private static final String[] HOURLY_COLUMNS = {"tempC", "tempF", "weatherCode", "windspeedMiles",
            "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity", "visibility",
            "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF", "chanceofrain"};

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final WeatherUpdater INSTANCE = new WeatherUpdater();

    private WeatherUpdater() {
    }

    public static WeatherUpdater getInstance() {
        return INSTANCE;
    }

    /** Starts listening for the "weather of my location" request (event 111); later calls do nothing. */
    public synchronized void register() {
        // Registering a subscriber twice makes EventBus throw. The check, made while holding the
        // lock, keeps repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Other codes are ignored, including the 400 that update posts, so posting it does not
        // start another update.
        if (event.getCode() == 111) {
            updateForLocation();
        }
    }

    /** Fetches and stores the weather of the device's last known location, in the background. */
    public void updateForLocation() {
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the newest fix already cached on the device and does not request a new one;
                // with no permission or no fix, nothing is fetched.
                Location location = getLastKnownLocation(getContext());
                if (location == null) {
                    Logger.log(TAG, "no location known");
                    return;
                }
                City city = new City();
                // Locale.US keeps a dot as the decimal separator: latitude 51.50735 becomes
                // "51.507". A comma decimal separator would break the "lat,lon" key built below.
                city.setLatitude(String.format(Locale.US, "%.3f", location.getLatitude()));
                city.setLongitude(String.format(Locale.US, "%.3f", location.getLongitude()));
                // The key becomes the q parameter of the weather request. This city has no name
                // yet, so update names it.
                city.setKeyCity(city.getLatitude() + "," + city.getLongitude());
                update(city);
            }
        });
    }

    /** Makes the city the weather city: fetches and stores its weather, in the background. */
    public void updateCity(final City city) {
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                update(city);
            }
        });
    }

    /** Asks the server for the cities matching the text; call off the main thread. */
    public List<City> searchCities(String text) throws IOException, JSONException {
        // appendQueryParameter encodes the query text, so "New York" goes out as "New%20York".
        JSONObject answer = get(Uri.parse(getServerUrl()).buildUpon().appendPath("search.ashx")
                .appendQueryParameter("query", text)
                .appendQueryParameter("format", "json").build().toString());
        List<City> cities = new ArrayList<>();
        // An answer without search_api or without result gives an empty list rather than an error.
        JSONObject search = answer.optJSONObject("search_api");
        JSONArray results = search == null ? null : search.optJSONArray("result");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            String name = firstValue(result, "areaName");
            String country = firstValue(result, "country");
            City city = new City();
            // "Paris" with country "France" gives "Paris, France"; an empty country leaves the
            // area name alone.
            city.setCityName(TextUtils.isEmpty(country) ? name : name + ", " + country);
            city.setLatitude(result.optString("latitude"));
            city.setLongitude(result.optString("longitude"));
            // Latitude and longitude are used exactly as the server returned them, without the
            // three-decimal formatting of updateForLocation.
            city.setKeyCity(city.getLatitude() + "," + city.getLongitude());
            cities.add(city);
        }
        return cities;
    }

    private void update(City city) {
        try {
            JSONObject answer = get(Uri.parse(getServerUrl()).buildUpon().appendPath("weather.ashx")
                    .appendQueryParameter("q", city.getKeyCity())
                    .appendQueryParameter("format", "json")
                    .appendQueryParameter("num_of_days", "7")
                    .appendQueryParameter("tp", "24")
                    .appendQueryParameter("includelocation", "yes").build().toString());
            JSONObject data = answer.getJSONObject("data");
            // An empty current_condition list makes getJSONObject(0) throw; the catch below turns
            // that into a logged error with nothing saved.
            ContentValues current = copy(data.getJSONArray("current_condition").getJSONObject(0), CURRENT_COLUMNS, new ContentValues());
            JSONArray weather = data.getJSONArray("weather");
            List<ContentValues> days = new ArrayList<>();
            for (int i = 0; i < weather.length(); i++) {
                JSONObject day = weather.getJSONObject(i);
                ContentValues values = copy(day, DAY_COLUMNS, new ContentValues());
                JSONArray astronomy = day.optJSONArray("astronomy");
                // Missing astronomy data writes "" for all four columns, because copy treats a
                // null source that way.
                copy(astronomy == null ? null : astronomy.optJSONObject(0), ASTRONOMY_COLUMNS, values);
                JSONArray hourly = day.optJSONArray("hourly");
                // The middle entry is index length/2: 1 entry gives index 0, 8 entries give index
                // 4. An empty list gives null and so "" values.
                copy(hourly == null ? null : hourly.optJSONObject(hourly.length() / 2), HOURLY_COLUMNS, values);
                days.add(values);
            }
            // An answer without forecast days saves nothing and posts no event.
            if (days.isEmpty()) {
                return;
            }
            // A city that already has a name keeps it, so a search result keeps its "name,
            // country" label. A location-based city takes the nearest area's name, or its key when
            // there is none.
            if (TextUtils.isEmpty(city.getName())) {
                JSONArray areas = data.optJSONArray("nearest_area");
                String name = areas == null ? "" : firstValue(areas.optJSONObject(0), "areaName");
                city.setCityName(TextUtils.isEmpty(name) ? city.getKeyCity() : name);
            }
            // Event 400 is posted only when saveWeather reports success.
            if (WeatherDatabase.getInstance().saveWeather(city, current, days)) {
                EventBus.getDefault().post(new MessageEvent(400));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** Copies the named string values (an absent one as "", the columns are NOT NULL). */
    private static ContentValues copy(JSONObject source, String[] names, ContentValues values) {
        for (String name : names) {
            // optString gives "" for a missing key and turns numbers into text, so every column
            // receives a string.
            values.put(name, source == null ? "" : source.optString(name));
        }
        return values;
    }

    /** The "value" of the first entry of a list such as {@code "areaName": [{"value": "London"}]}. */
    private static String firstValue(JSONObject source, String name) {
        JSONArray list = source == null ? null : source.optJSONArray(name);
        JSONObject first = list == null ? null : list.optJSONObject(0);
        // Returns "" when the list, its first entry or the entry's "value" is missing.
        return first == null ? "" : first.optString("value");
    }

    private static Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    private static String getServerUrl() {
        String url = WeatherPrefs.getInstance().getString(KEY_SERVER_URL, null);
        // An empty preference counts as unset.
        return TextUtils.isEmpty(url) ? getContext().getString(R.string.weather_server_url) : url;
    }

    private static Location getLastKnownLocation(Context context) {
        // Either permission is enough; with neither granted, no location is read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix wins: a 10-minute-old GPS fix
            // loses to a 1-minute-old network fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.error(TAG, e);
        }
        return best;
    }

    private static JSONObject get(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading may each take up to 10 seconds before an exception is thrown.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Any status other than 200, for example 204 or 404, becomes an IOException that
            // carries the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new JSONObject(StreamUtils.read(connection.getInputStream()));
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
