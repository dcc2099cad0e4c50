/*
 * Constant theme resource IDs for the alert, dark, dialog and light themes.
 */
package app.utils;

public final class ThemeIds {
   public static final int themeAlert = 2131820789;
   public static final int themeDark = 2131820786;
   public static final int themeDialog = 2131820787;
   public static final int themeLight = 2131820781;
}
