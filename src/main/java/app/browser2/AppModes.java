/*
 * Reports a fixed app mode of 3, so isModeThree is true and isModeSeven is false.
 */
package app.browser2;

public class AppModes {

    public static boolean isModeSeven() {
        return getAppMode() == 7;
    }

    public static boolean isModeThree() {
        return getAppMode() == 3;
    }

    public static int getAppMode() {
        return 3;
    }
}
