/*
 * Modal confirmation shown after feedback is sent; its OK button closes the dialog and finishes
 * the host activity, and the background is dimmed at 0.7.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser2.BrowserUtils2;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class FeedbackCompletedDialog extends BaseDialogFragment {

    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    /**
     * The clicked view is not used. The dialog is dismissed first, then the host activity is
     * finished.
     */
    private void dismissAndFinish(View v) {
        dismiss();
        activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback_completed, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismissAndFinish(v));
        ThemeManager.getInstance().applyTo(view);
        BrowserUtils2.applyWhiteTextStyle((TextView) view.findViewById(R.id.dialog_button_ok));
        return view;
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }

}
