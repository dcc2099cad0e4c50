/*
 * Builds the waiting dialog in code rather than from a layout: a horizontal row of a spinner and a
 * text, padded 24 dp on every side. show returns the dialog so a caller can close it directly,
 * though the guard can also find it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.utils.DensityUtils;

/**
 * The waiting dialog (a spinner and a message) shown while a search runs. It is held by
 * {@link ActivityGuard}, so {@code ActivityGuard.release()} closes it when the result arrives.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** What the waiting dialog shows. */
    public static class DialogBuilder {
        public CharSequence message;
        public DialogInterface.OnKeyListener onKeyListener;

        public static DialogBuilder create(Context context) {
            return new DialogBuilder();
        }
    }

    /** Shows the waiting dialog; returns it, or null when the activity is closing. */
    public static Dialog show(Activity activity, DialogBuilder builder) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        int padding = DensityUtils.dp2px(activity, 24);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        // Only left padding, which puts the same 24 dp between the spinner and the text.
        message.setPadding(padding, 0, 0, 0);
        // A null message leaves the text view empty beside the spinner.
        message.setText(builder.message);
        layout.addView(message);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Outside touches do nothing, but cancelable keeps its default, so back still cancels
        // unless the key listener consumes it.
        dialog.setCanceledOnTouchOutside(false);
        if (builder.onKeyListener != null) {
            dialog.setOnKeyListener(builder.onKeyListener);
        }
        dialog.show();
        // Held after show so that ActivityGuard.release, which closes the newest held dialog still
        // showing, reaches it; if another held dialog is shown later, release closes that one
        // first.
        ActivityGuard.hold(dialog);
        return dialog;
    }
}
