/*
 * Re-applies the skin choice ThemeManager already holds, by passing its own current config back
 * into loadConfig. The subclass inherits the configuration defaults of DownloadConfig unchanged.
 * Call refresh before theming a view.
 */
package app.theme;

import config.DownloadConfig;
import theme.ThemeManager;

/**
 * The program's skin set, which the Application loads into ThemeManager at start; the defaults of
 * {@link DownloadConfig} are this program's. {@link #refresh()} reads the stored skin choice into
 * ThemeManager again, before a view is themed.
 */
public class ThemeRefresher extends DownloadConfig {

    /**
     * ThemeManager takes the stored colour index and skin again, with its current skin set.
     */
    public static void refresh() {
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.loadConfig(themeManager.getConfig());
    }
}
