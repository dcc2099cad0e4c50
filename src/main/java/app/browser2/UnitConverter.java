/*
 * Converts weather values given as metric strings (mbar, ℃, km/h) to a requested unit and wraps
 * each result with BidiFormatter so it displays correctly inside right-to-left text. If the number
 * cannot be parsed, or the target is null or unrecognised, the input is returned with its metric
 * unit appended.
 */
package app.browser2;

import androidx.core.text.BidiFormatter;

import java.text.DecimalFormat;

/**
 * 单位转换
 */
public class UnitConverter {

    //"6" "mbar"
    public static String convertPressure(String value, String target) {
        try {
            float pressure = Float.valueOf(value);
            // One decimal place by default and three for atm: "6" to kPa gives "0.6kPa", and 1013
            // × 0.0009869 = 0.99973 gives "1.000atm". The decimal separator follows the default
            // locale.
            DecimalFormat df = new DecimalFormat("0.0");
            switch (target) {
                case "atm":
                    df = new DecimalFormat("0.000");
                    return formatNumber(df.format(pressure * 0.0009869) + "atm");
                case "kPa":
                    return formatNumber(df.format(pressure * 0.1f) + "kPa");
                case "mmHg":
                    return formatNumber(df.format(pressure * 0.75f) + "mmHg");
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return formatNumber(value + "mbar");
    }

    //"15, 25, ~, ℃"
    public static String convertTemperatureRange(String min, String max, String divider, String target) {
        try {
            float min1 = Float.valueOf(min);
            float max1 = Float.valueOf(max);
            switch (target) {
                case "℉":
                    // The int cast truncates toward zero: "15" and "25" with "~" give "59℉~77℉",
                    // while 1 ℃ (33.8) shows as 33.
                    return formatNumber((int) (min1 * 1.8f + 32) + "℉" + divider + (int) (max1 * 1.8f + 32) + "℉");
            }
        } catch (Exception ignored) {
        }
        return formatNumber(min + "℃" + divider + max + "℃");
    }

    //"6", "℉", false
    public static String formatTemperature(String value, String target, boolean withUnit) {
        try {
            float temp = Float.valueOf(value);
            switch (target) {
                case "℉":
                    return formatNumber((int) (temp * 1.8f + 32) + (withUnit ? "℉" : ""));
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return formatNumber(value + (withUnit ? "℃" : ""));
    }

    //15, miles/h
    public static String convertSpeed(String value, String target) {
        try {
            float speed = Float.valueOf(value);
            DecimalFormat df = new DecimalFormat("0.0");
            switch (target) {
                case "miles/h":
                    return formatNumber(df.format(speed * 0.62f) + "miles/h");
                case "m/s":
                    // For example, "15" gives 15 / 3.6 = 4.17, shown as "4.2m/s", or "9.3miles/h".
                    return formatNumber(df.format(speed / 3.6f) + "m/s");
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return formatNumber(value + "km/h");
    }

    private static String formatNumber(String value) {
        return value == null ? null : BidiFormatter.getInstance().unicodeWrap(value);
    }
}
