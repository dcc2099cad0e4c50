/*
 * Static helpers that act on a View. Most of them ignore a null view; runOnPreDraw needs a
 * non-null view and action. The insets helper captures the view's starting padding once, and every
 * later inset dispatch works from that value.
 */
package app.utils;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Small helpers on views: backgrounds, visibility, enabled state, layout direction.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the view's background; a null drawable clears it. */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Hides the view (GONE) or shows it again. */
    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows the view or hides it (GONE). */
    public static void setVisible(View view, boolean visible) {
        setHidden(view, !visible);
    }

    /** Enables or disables the view and every view inside it. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion reaches every descendant. Re-enabling a group therefore also
                // enables children that had been disabled on their own.
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static boolean isRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Gives the view the platform's borderless press feedback as its background. */
    public static void applyTouchFeedback(View view) {
        if (view == null) {
            return;
        }
        // The attribute is resolved against the theme of the view's context. If that theme does
        // not define it, getDrawable gives null and the background is cleared.
        TypedArray a = view.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackgroundBorderless});
        try {
            view.setBackground(a.getDrawable(0));
        } finally {
            // recycle must follow the last read of the TypedArray; the finally block ensures this
            // even if setBackground throws.
            a.recycle();
        }
    }

    /** Runs the action once, just before the view is next drawn (after it has been laid out). */
    public static void runOnPreDraw(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before running the action, so the action runs once
                // even if it causes another draw. Returning true lets the pending draw go ahead.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return true;
            }
        });
    }

    /**
     * Lets the layout lie under a translucent status bar and keep its content clear of it: with
     * {@code fits} on, the layout's top padding grows by the status bar height; with it off, the
     * layout keeps its own padding. The layout's own handling of insets still runs.
     */
    public static void applyTranslucentStatusBar(final View layout, final boolean fits) {
        if (layout == null) {
            return;
        }
        // The top padding is captured once, so repeated dispatches do not add up: with padding 8
        // and a 24 px status bar the top stays 32 on every pass instead of growing to 56.
        final int baseTop = layout.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(layout, (v, insets) -> {
            int top = fits ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0;
            v.setPadding(v.getPaddingLeft(), baseTop + top, v.getPaddingRight(), v.getPaddingBottom());
            // Passes the insets on to the view's default handling and returns its result.
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
        // Asks for a fresh dispatch so the padding is applied even when the insets were delivered
        // before the listener was set.
        ViewCompat.requestApplyInsets(layout);
    }
}
