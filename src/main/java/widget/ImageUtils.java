/*
 * Static pass-throughs that send listener, seek-bar range, state, colour, background and
 * layout-param calls to a view, with the null guard done here instead of at each caller.
 */
package widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Null-safe view calls: each does nothing (or returns a default) when the view is null.
 */
public final class ImageUtils {

    /**
     * Only static methods; no instance is made.
     */
    private ImageUtils() {
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnSeekBarChangeListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * SeekBar clamps its progress to the max, so set the max first: after setMax(100),
     * setProgress(150) leaves progress at 100.
     */
    public static void setMax(SeekBar seekBar, int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
        }
    }

    /** The seek bar's maximum, 0 without a seek bar. */
    public static int getMax(SeekBar seekBar) {
        // A real maximum of 0 gives the same result, so 0 does not show whether the seek bar was
        // there.
        return seekBar != null ? seekBar.getMax() : 0;
    }

    public static void setProgress(SeekBar seekBar, int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    /** The view's layout params, null without a view. */
    public static ViewGroup.LayoutParams getLayoutParams(View view) {
        // An existing view that has not been given params yet also gives null.
        return view != null ? view.getLayoutParams() : null;
    }

    public static void setLayoutParams(View view, ViewGroup.LayoutParams params) {
        // Unlike the other setters this also checks params, so passing back a null from
        // getLayoutParams changes nothing.
        if (view != null && params != null) {
            view.setLayoutParams(params);
        }
    }
}
