package loader;

import android.content.Context;

import skin.ThemePage;

/**
 * A theme page that loads the themes it shows and answers night mode changes itself.
 */
public interface ThemeLoader extends ThemePage {

    /** Called instead of ThemeManager.refreshAll while this page is open. */
    void onNightModeChanged(Context context, boolean nightMode);
}
