/*
 * Adds nothing to InputDialog: it takes that class's keyboard resizing and gets everything else
 * from the builder passed in.
 */
package popup;

import android.app.Activity;

import dialog.ConfirmDialog;

/** The "add a site to the home page" dialog: a title field and an address field. */
public class HomeItemDialog extends InputDialog {

    public HomeItemDialog(Activity activity, ConfirmDialog.Builder builder) {
        super(activity, builder);
    }
}
