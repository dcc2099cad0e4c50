/*
 * Process-wide singleton that holds the theme in use and the open theme page. A page registers
 * itself with setCurrentPage when it opens and passes null when it closes. setCurrentTheme stores
 * the theme, hands it to the page when the page is a ThemeLoader and the theme a WebDefaultTheme,
 * and then asks ThemeManager to repaint every registered view.
 */
package skin;

import com.android.theme.WebDefaultTheme;

import loader.ThemeLoader;
import theme.ThemeManager;

/**
 * Holds the theme in use and the theme page that is open, if any.
 */
public class ThemeRegistry {

    private static volatile ThemeRegistry instance;
    /**
     * Volatile, so a read from any thread sees the last theme or page that was set.
     */
    private volatile Theme currentTheme;
    private volatile ThemePage currentPage;

    private ThemeRegistry() {
    }

    public static ThemeRegistry getInstance() {
        if (instance == null) {
            synchronized (ThemeRegistry.class) {
                if (instance == null) {
                    instance = new ThemeRegistry();
                }
            }
        }
        return instance;
    }

    /** Null until a theme is chosen. */
    public Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Makes the theme current and repaints the registered views. Call it on the main thread
     * (ThemeManager.dispatchCallback does that). While a theme loader is the page, the theme is
     * also applied as the browser's skin.
     */
    public void setCurrentTheme(Theme theme) {
        this.currentTheme = theme;
        // Both checks use instanceof, so a null page or a null theme skips this step without an
        // error.
        if (currentPage instanceof ThemeLoader && theme instanceof WebDefaultTheme) {
            ((ThemeLoader) currentPage).onThemeApplied((WebDefaultTheme) theme);
        }
        // The repaint comes after the field is set, so views that call getCurrentTheme while
        // repainting get the new theme.
        ThemeManager.getInstance().refreshAll();
    }

    /** The open theme page, or null when none is open. */
    public ThemePage getCurrentPage() {
        return currentPage;
    }

    /** Called by a theme page when it opens (the page) and closes (null). */
    public void setCurrentPage(ThemePage page) {
        this.currentPage = page;
    }

    /** The open theme page, which loads the themes it shows. */
    public ThemePage getThemeLoader() {
        // Reads the same field as getCurrentPage, so it is null when no page is open and can be
        // any ThemePage, not only a ThemeLoader.
        return currentPage;
    }
}
