/*
 * An immutable pair of flags fixed at construction, from which a dialog chooses its night-mode
 * look and the icon shade of its navigation bar.
 */
package config;

/**
 * How a full-screen dialog is styled: in night mode or not, and whether its navigation bar is
 * light (dark icons).
 */
public class DialogConfig {
    private final boolean nightMode;
    private final boolean lightNavBar;

    public DialogConfig(boolean nightMode, boolean lightNavBar) {
        this.nightMode = nightMode;
        this.lightNavBar = lightNavBar;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isLightNavBar() {
        return lightNavBar;
    }
}
