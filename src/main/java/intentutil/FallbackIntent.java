/*
 * Builds a fresh intent on each call; it names only the settings action, with no package or data.
 */
package intentutil;

import android.content.Intent;
import android.provider.Settings;

/**
 * The intent tried when none of the wanted ones can be started: the system settings screen.
 */
public final class FallbackIntent {

    private FallbackIntent() {
    }

    public static Intent create() {
        return new Intent(Settings.ACTION_SETTINGS);
    }
}
