/*
 * Loads the extra dex files through MultiDex, so that classes outside the main dex can be found.
 */
package bootstrap;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the program's secondary dex files. Runs from the Application's attachBaseContext, before
 * any other class of the program is loaded.
 */
public class Installer {

    /**
     * Private constructor: install is the only entry point.
     */
    private Installer() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
