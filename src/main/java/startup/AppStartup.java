/*
 * Eager singleton whose init reads the saved orientation mode from AppPreferences, using 0 when
 * none is saved, and passes it to OrientationHelper for the given activity. The saved-state bundle
 * is not read.
 */
package startup;

import android.app.Activity;
import android.os.Bundle;

import app.browser2.AppPreferences;
import screen.OrientationHelper;

/**
 * The main screen's own start-up, run once its views exist: applies the screen orientation
 * chosen in the settings ("screen_orientation_mode"; settings changes are applied again when
 * the settings screen returns).
 */
public class AppStartup {
    private static final AppStartup INSTANCE = new AppStartup();

    private AppStartup() {
    }

    public static AppStartup getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Bundle savedState) {
        OrientationHelper.apply(activity, AppPreferences.getInstance().getInt("screen_orientation_mode", 0));
    }
}
