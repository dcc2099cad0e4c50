/*
 * Exposes the day and night dialog theme resource ids as constants; the class cannot be
 * instantiated.
 */
package app.resources;

import org.easyweb.browser.R;

/**
 * The window themes of full-screen dialogs, by day and by night.
 */
public final class ThemeStyles {
    public static final int DAY = R.style.FullScreenDialogDay;
    public static final int NIGHT = R.style.FullScreenDialogNight;

    private ThemeStyles() {
    }
}
