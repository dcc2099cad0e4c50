package weathericon;

import android.content.Context;

import org.easyweb.browser.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.weather.model.WeatherData;

/**
 * Icons and phrases of the weather codes the weather server sends (113 clear, 116 partly cloudy,
 * 119 cloudy, 122 overcast, fog codes, rain, sleet, snow and thunder codes).
 */
public final class WeatherIcons {

    private WeatherIcons() {
    }

    private enum Kind {CLEAR, PARTLY_CLOUDY, CLOUDY, OVERCAST, FOG, RAIN, SLEET, SNOW, THUNDER}

    private static Kind kindOf(int code) {
        switch (code) {
            case 113:
                return Kind.CLEAR;
            case 116:
                return Kind.PARTLY_CLOUDY;
            case 119:
                return Kind.CLOUDY;
            case 122:
                return Kind.OVERCAST;
            case 143:
            case 248:
            case 260:
                return Kind.FOG;
            case 200:
            case 386:
            case 389:
            case 392:
            case 395:
                return Kind.THUNDER;
            case 182:
            case 185:
            case 281:
            case 284:
            case 311:
            case 314:
            case 317:
            case 320:
            case 350:
            case 362:
            case 365:
            case 374:
            case 377:
                return Kind.SLEET;
            case 179:
            case 227:
            case 230:
            case 323:
            case 326:
            case 329:
            case 332:
            case 335:
            case 338:
            case 368:
            case 371:
                return Kind.SNOW;
            default:
                return Kind.RAIN;
        }
    }

    /** The icon of the code; clear and partly cloudy skies have a night form. */
    public static int getWeatherIcon(int code, boolean night) {
        switch (kindOf(code)) {
            case CLEAR:
                return night ? R.drawable.weather_clear_night : R.drawable.weather_clear_day;
            case PARTLY_CLOUDY:
                return night ? R.drawable.weather_partly_cloudy_night : R.drawable.weather_partly_cloudy_day;
            case CLOUDY:
            case OVERCAST:
                return R.drawable.weather_cloudy;
            case FOG:
                return R.drawable.weather_fog;
            case SLEET:
            case SNOW:
                return R.drawable.weather_snow;
            case THUNDER:
                return R.drawable.weather_thunder;
            default:
                return R.drawable.weather_rain;
        }
    }

    public static String getWeatherPhrase(Context context, int code) {
        switch (kindOf(code)) {
            case CLEAR:
                return context.getString(R.string.weather_phrase_clear);
            case PARTLY_CLOUDY:
                return context.getString(R.string.weather_phrase_partly_cloudy);
            case CLOUDY:
                return context.getString(R.string.weather_phrase_cloudy);
            case OVERCAST:
                return context.getString(R.string.weather_phrase_overcast);
            case FOG:
                return context.getString(R.string.weather_phrase_fog);
            case SLEET:
                return context.getString(R.string.weather_phrase_sleet);
            case SNOW:
                return context.getString(R.string.weather_phrase_snow);
            case THUNDER:
                return context.getString(R.string.weather_phrase_thunder);
            default:
                return context.getString(R.string.weather_phrase_rain);
        }
    }

    /**
     * Night is from 18:00 to 06:00 at the record's observation time ("hh:mm AM"), or at the
     * device's clock when the record has none.
     */
    public static boolean isNightTime(WeatherData weather) {
        Calendar calendar = Calendar.getInstance();
        String time = weather == null ? null : weather.get("observation_time");
        if (time != null) {
            try {
                Date date = new SimpleDateFormat("hh:mm a", Locale.US).parse(time.trim());
                calendar.setTime(date);
            } catch (ParseException ignored) {
                // the device's clock
            }
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 18;
    }
}
