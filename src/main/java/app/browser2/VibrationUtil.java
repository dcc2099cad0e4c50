package app.browser2;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动反馈
 */
public class VibrationUtil {
    /** 震动指定的毫秒数 */
    public static void vibrate(Context c,long milliseconds) {
        ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }
}
