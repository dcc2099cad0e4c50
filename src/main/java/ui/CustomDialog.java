package ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import org.easyweb.browser.R;

import dialog.ConfirmDialog;

/**
 * The download dialogs' dialog: a {@link ConfirmDialog} set up from {@link DialogParams}, which
 * adds the icon, text sizes and the choice whether a button with a listener also closes the
 * dialog ({@link DialogParams#autoDismiss}).
 */
public class CustomDialog extends ConfirmDialog {

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity, prepare(params));
        setTextSize(R.id.confirm_dialog_title, params.titleTextSize);
        setTextSize(R.id.confirm_dialog_message, params.messageTextSize);
        setTextSize(R.id.confirm_dialog_positive, params.buttonTextSize);
        setTextSize(R.id.confirm_dialog_negative, params.buttonTextSize);
        setTextSize(R.id.confirm_dialog_neutral, params.buttonTextSize);
    }

    private static DialogParams prepare(DialogParams params) {
        if (params.icon != null) {
            params.iconDrawable = params.icon;
        }
        if (params.autoDismiss) {
            params.positiveListener = dismissing(params.positiveListener);
            params.negativeListener = dismissing(params.negativeListener);
            params.neutralListener = dismissing(params.neutralListener);
        }
        return params;
    }

    private static DialogInterface.OnClickListener dismissing(DialogInterface.OnClickListener listener) {
        if (listener == null) return null;
        return (dialog, which) -> {
            listener.onClick(dialog, which);
            dialog.dismiss();
        };
    }

    /** A size of 0 keeps the layout's size. */
    private void setTextSize(int id, int sizePx) {
        TextView view = findViewById(id);
        if (view != null && sizePx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    /**
     * What the dialog shows (see {@link ConfirmDialog.Builder}), plus the icon, the text sizes in
     * pixels and the header, body, footer and divider colours the download dialogs choose (the
     * confirm layout has no such bands, so these colours are kept only).
     */
    public static class DialogParams extends ConfirmDialog.Builder {
        public Drawable icon;
        public int titleTextSize;
        public int messageTextSize;
        public int buttonTextSize;
        /** Whether a button with a listener closes the dialog after calling it. */
        public boolean autoDismiss = true;
        public int headerColor;
        public int bodyColor;
        public int footerColor;
        public int dividerColor;

        public static DialogParams create(Context context) {
            return new DialogParams();
        }
    }
}
