/*
 * Gives a view an outline provider that describes a rounded rectangle and turns on clipping to it,
 * so both content and background follow the rounded corners.
 */
package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips views to a rounded outline.
 */
public class OutlineHelper {

    /** Clips the view to a rectangle with the given corner radius in pixels; a null view is skipped. */
    public static void setRoundCorner(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Takes the view's width and height when the outline is built, not when the
                // provider is set, so the rounding fits the size the view has then.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
