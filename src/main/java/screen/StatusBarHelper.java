package screen;

import android.view.View;

import com.lb.library.translucent.TranslucentBarFrameLayout;

/**
 * Colours the main screen's system bar areas: the strip under the status bar (the view that
 * stands in for its height above the toolbar) and the navigation bar strip that the translucent
 * root layout paints.
 */
public class StatusBarHelper {

    /** Paints the status bar strip in statusBarColor and the navigation bar strip in navigationBarColor. */
    public static void applyBarColors(View statusBarView, int statusBarColor, TranslucentBarFrameLayout barLayout, int navigationBarColor) {
        // A null status view is skipped; the navigation colour is still applied.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(statusBarColor);
        }
        applyBackground(barLayout, navigationBarColor);
    }

    /** Paints the navigation bar strip of the layout. */
    public static void applyBackground(TranslucentBarFrameLayout barLayout, int color) {
        if (barLayout != null) {
            barLayout.setNavigationBarColor(color);
        }
    }
}
