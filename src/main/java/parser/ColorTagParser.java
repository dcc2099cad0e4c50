/*
 * Cuts the tag after its prefix and underscore, splits the rest on '_', and takes part 0 by day
 * and part 1 at night. parseColor turns that part into a colour through Color.parseColor;
 * parseAlpha reads it as a hex byte. They fail differently: parseColor returns 0 for a missing or
 * bad tag and uses defaultColor only for a missing night part, while parseAlpha returns
 * defaultAlpha in every failing case.
 */
package parser;

import android.graphics.Color;

/**
 * Reads colours out of view tags of the form {@code <prefix>_<day>[_<night>]}, where day and night
 * are hex colours without '#', e.g. "background_F1F1F1_171B21".
 */
public class ColorTagParser {

    /**
     * The day colour, or at night the night colour (defaultColor when the tag has none). 0 when the
     * wanted part is missing or is no colour.
     */
    public static int parseColor(String tag, String prefix, boolean night, int defaultColor) {
        String[] parts = split(tag, prefix);
        if (parts == null) {
            return 0;
        }
        if (night) {
            if (parts.length < 2) {
                return defaultColor;
            }
            return toColor(parts[1]);
        }
        return toColor(parts[0]);
    }

    /**
     * Like parseColor for alpha bytes, e.g. "alpha_80_FF" gives 0x80 by day and 0xFF at night.
     * defaultAlpha when the wanted part is missing or no hex number.
     */
    public static int parseAlpha(String tag, String prefix, boolean night, int defaultAlpha) {
        String[] parts = split(tag, prefix);
        if (parts == null) {
            return defaultAlpha;
        }
        int index = night ? 1 : 0;
        if (index >= parts.length) {
            return defaultAlpha;
        }
        try {
            // Masked to the low byte, so "1FF" gives 0xFF rather than 0x1FF.
            return Integer.parseInt(parts[index], 16) & 0xFF;
        } catch (NumberFormatException e) {
            return defaultAlpha;
        }
    }

    private static String[] split(String tag, String prefix) {
        // Rejects a null tag, a tag with another prefix, and a tag with nothing after the
        // underscore, such as "alpha_". String.split drops trailing empty parts, so
        // "background_F1F1F1_" has no night part; "alpha__80" still passes and gives an empty
        // first part.
        if (tag == null || !tag.startsWith(prefix + "_") || tag.length() <= prefix.length() + 1) {
            return null;
        }
        return tag.substring(prefix.length() + 1).split("_");
    }

    private static int toColor(String hex) {
        try {
            // Adds the '#' that Color.parseColor needs; a malformed or unknown value throws
            // IllegalArgumentException and becomes 0, which is also fully transparent black.
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
