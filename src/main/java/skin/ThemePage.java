package skin;

/**
 * A screen that shows themes and, while it is open, decides the accent colour (see
 * ThemeRegistry.getCurrentPage).
 */
public interface ThemePage {

    /** The theme whose colours the page paints with. */
    Theme getPalette();
}
