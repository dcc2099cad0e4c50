/*
 * Sets the window of a ConfirmDialog to resize for the soft keyboard right after the parent
 * constructor has built it; everything else comes from the builder.
 */
package popup;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import dialog.ConfirmDialog;

/**
 * A {@link ConfirmDialog} whose custom view holds text fields: the window resizes above the
 * keyboard so the fields and buttons stay visible while typing.
 */
public class InputDialog extends ConfirmDialog {

    public InputDialog(Activity activity, ConfirmDialog.Builder builder) {
        super(activity, builder);
        // getWindow can return null; in that case the default soft input mode stays.
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
