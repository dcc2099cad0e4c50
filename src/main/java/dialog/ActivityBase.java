/*
 * Fills unset button colours from the builder's two extra colours, then hands the builder to
 * ConfirmDialog, which builds the whole view in its constructor. Its builder is a separate
 * ConfirmDialog.Builder subclass that takes the tag at creation.
 */
package dialog;

import android.app.Activity;
import android.content.Context;

/**
 * The sheet-style confirm dialog that the download and launcher helpers build from a
 * {@link DialogBuilder}: a {@link ConfirmDialog} whose builder also carries an accent colour (the
 * positive button) and a button colour (the other buttons).
 */
public class ActivityBase extends ConfirmDialog {

    protected ActivityBase(Activity activity, DialogBuilder builder) {
        // prepare runs as the super argument because ConfirmDialog reads the button colours while
        // it is being constructed; setting them afterwards would have no effect.
        super(activity, prepare(builder));
    }

    private static DialogBuilder prepare(DialogBuilder builder) {
        if (builder != null) {
            // Only colours still 0 are filled, so an explicit button colour wins. Example:
            // accentColor set and positiveTextColor 0 gives the positive text the accent colour; a
            // 0 accent leaves 0, so the default text colour applies.
            if (builder.positiveTextColor == 0) builder.positiveTextColor = builder.accentColor;
            if (builder.negativeTextColor == 0) builder.negativeTextColor = builder.buttonColor;
            if (builder.neutralTextColor == 0) builder.neutralTextColor = builder.buttonColor;
        }
        return builder;
    }

    public static class DialogBuilder extends ConfirmDialog.Builder {
        /** Text colour of the positive button; 0 keeps the default. */
        public int accentColor;
        /** Text colour of the negative and neutral buttons; 0 keeps the default. */
        public int buttonColor;

        /**
         * @param tag a dialog whose tag is showing is not shown twice; null for no tag
         */
        public static DialogBuilder create(Context context, String tag) {
            // The context is not read; lightMode keeps its default of true.
            DialogBuilder builder = new DialogBuilder();
            builder.tag = tag;
            return builder;
        }
    }
}
