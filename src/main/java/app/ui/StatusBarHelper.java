/*
 * Pads a dialog root by the navigation bar's bottom inset and paints only that bottom strip in one
 * colour. applyBackgroundColor installs a BottomStripDrawable as the root's background and an
 * insets listener. Each time insets are dispatched, the listener sets the same bar height as the
 * root's bottom padding and as the strip's height. So the padding and the painted strip always
 * stay equal.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * System bar space of a bottom dialog whose root fills the window: when the window lets the root
 * run behind the navigation bar, the root is padded by the bar's height and that strip is painted
 * in the given colour, so the panel sits above the bar and the bar shows the panel's colour.
 * Elsewhere the root stays transparent (taps there close the dialog).
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void applyBackgroundColor(View root, int color) {
        if (root == null) {
            return;
        }
        // One drawable instance is shared by the background and the listener, so setHeight in the
        // listener repaints the background the root already shows.
        BottomStripDrawable strip = new BottomStripDrawable(color);
        root.setBackground(strip);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Only the bottom padding is replaced; the other three sides keep what the layout gave
            // them.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
            strip.setHeight(bars.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Without this request the listener would wait for the next inset dispatch, and the root
        // would keep zero padding and an empty strip until then.
        ViewCompat.requestApplyInsets(root);
    }

    /** Paints only a strip of the given height at the bottom of its bounds. */
    private static final class BottomStripDrawable extends Drawable {
        private final Paint paint = new Paint();
        /**
         * Starts at 0, so nothing is painted before the first inset dispatch.
         */
        private int height;

        BottomStripDrawable(int color) {
            paint.setColor(color);
        }

        void setHeight(int height) {
            this.height = height;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // A zero inset draws nothing. For example, with a 2000 px tall bound and a 126 px
            // inset, the rectangle runs from y 1874 to 2000 across the full width.
            if (height > 0) {
                canvas.drawRect(getBounds().left, getBounds().bottom - height, getBounds().right, getBounds().bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Everything above the strip is left unpainted, so the drawable can never be reported
            // as opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
