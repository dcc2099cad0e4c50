package uikit;

import android.app.Activity;

import dialog.ConfirmDialog;

/**
 * The confirm dialog as shown in tablet, foldable and desktop mode; it is built from the themed
 * (popup background) dialog builder and otherwise behaves like {@link ConfirmDialog}.
 */
public class ThemedDialog extends ConfirmDialog {

    public ThemedDialog(Activity activity, ConfirmDialog.Builder builder) {
        super(activity, builder);
    }
}
