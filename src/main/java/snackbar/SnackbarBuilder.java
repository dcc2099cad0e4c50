/*
 * Collects a message, an action label, a click listener and a duration, then shows a Snackbar
 * attached to the activity's android.R.id.content view. make starts the builder, the setters
 * return it so calls can be chained, and show does the work only when the context is an Activity.
 */
package snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A material Snackbar with one action, shown over the content of the activity the context
 * belongs to.
 */
public class SnackbarBuilder {
    private final Context context;
    private final CharSequence message;
    private final CharSequence actionText;
    /**
     * Starts as the LENGTH_LONG constant; setDuration replaces it with a millisecond count, which
     * Snackbar also accepts.
     */
    private int duration = Snackbar.LENGTH_LONG;
    private View.OnClickListener action;

    private SnackbarBuilder(Context context, CharSequence message, CharSequence actionText) {
        this.context = context;
        this.message = message;
        this.actionText = actionText;
    }

    public static SnackbarBuilder make(Context context, CharSequence message, CharSequence actionText) {
        return new SnackbarBuilder(context, message, actionText);
    }

    /** How long the bar stays, in milliseconds. */
    public SnackbarBuilder setDuration(long millis) {
        // Snackbar takes its duration as an int, so the long is narrowed here.
        this.duration = (int) millis;
        return this;
    }

    public SnackbarBuilder setAction(View.OnClickListener action) {
        this.action = action;
        return this;
    }

    /** Shows the bar; nothing happens when the context is not an activity with content. */
    public void show() {
        if (!(context instanceof Activity)) {
            return;
        }
        View content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(content, message, duration);
        // Without a listener the label is not shown, even when actionText was given.
        if (action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }
}
