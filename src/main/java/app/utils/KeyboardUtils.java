/*
 * Opens and closes the soft keyboard through InputMethodManager. showKeyboard focuses the view
 * first, and bind defers that call through the view's message queue. hideKeyboard needs only a
 * window token, so it can fall back to any view of the activity's window.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // Focus is requested before showing, since the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may leave it
            // closed.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the keyboard. With a null view, the keyboard of the activity's focused view (or its
     * window) is closed.
     */
    public static void hideKeyboard(View view, Context context) {
        if (context == null) {
            return;
        }
        // Without a view, a non-Activity context has no window to take a token from, and the call
        // ends at the null check below.
        if (view == null && context instanceof Activity) {
            Activity activity = (Activity) context;
            view = activity.getCurrentFocus();
            if (view == null && activity.getWindow() != null) {
                // The decor view belongs to the same window, so its token serves when nothing has
                // focus.
                view = activity.getWindow().getDecorView();
            }
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the keyboard for the view once the view is on screen. */
    public static void bind(final View view, final Context context) {
        if (view == null) {
            return;
        }
        // Posting runs showKeyboard after the current frame, by which time the view is attached to
        // its window.
        view.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view, context);
            }
        });
    }
}
