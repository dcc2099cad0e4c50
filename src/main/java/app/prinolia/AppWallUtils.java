/*
 * Both reporting methods take their arguments and return without doing anything.
 */
package app.prinolia;

import android.content.Context;

public class AppWallUtils {
    public static void reportEvent(Context context, String event, int value) {
    }

    public static void reportStat(Context context, int showMode, int count) {
    }


}
