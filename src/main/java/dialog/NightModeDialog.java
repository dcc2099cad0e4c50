/*
 * Fills a builder from the shared dialog helper with a title, a message and two buttons, then
 * hands it to ConfirmDialog, which builds the view. Cancel has no listener, so it simply closes
 * the dialog.
 */
package dialog;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;

import com.prisario.browser.activity.NightModeActivity;

import org.easyweb.browser.R;

import app.browser2.BrowserUtils2;

/**
 * Shown the first time night mode is on: tells that web pages can be darkened too, and opens the
 * night mode settings on request.
 */
public class NightModeDialog extends ConfirmDialog {

    public NightModeDialog(final AppCompatActivity activity) {
        super(activity, createBuilder(activity));
    }

    private static ConfirmDialog.DialogBuilder createBuilder(final AppCompatActivity activity) {
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.title = activity.getString(R.string.night_mode_dialog_title);
        builder.message = activity.getString(R.string.night_mode_dialog_message);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.setting);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button listener replaces ConfirmDialog's default close, so the dialog is
                // dismissed here before the settings screen opens; without this line it would
                // remain over the activity.
                dialog.dismiss();
                NightModeActivity.launch(activity);
            }
        };
        return builder;
    }
}
