package popup;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.utils.DensityUtils;
import theme.ThemeManager;

/**
 * A small panel over the bottom of the main screen showing a text the page sent (its autofill
 * text). A tap closes it; it also closes when the page changes.
 */
public class MenuPopup {
    private final Activity activity;
    private final TextView textView;
    private PopupWindow popupWindow;

    public MenuPopup(Activity activity) {
        this.activity = activity;
        this.textView = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        applyTheme();
    }

    /** Shows the text, or closes the panel for an empty one. */
    public void update(String text) {
        if (popupWindow == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            dismiss();
            return;
        }
        textView.setText(text);
        if (!popupWindow.isShowing()) {
            View anchor = activity.getWindow().getDecorView();
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.dp2px(activity, 64));
        }
    }

    public void applyTheme() {
        boolean night = ThemeManager.getInstance().loadNightMode();
        textView.setBackgroundColor(night ? 0xFF2B2F33 : 0xFFFFFFFF);
        textView.setTextColor(night ? 0xFFE0E0E0 : 0xFF333333);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Closes the panel for good; later updates do nothing. */
    public void destroy() {
        dismiss();
        popupWindow = null;
    }
}
