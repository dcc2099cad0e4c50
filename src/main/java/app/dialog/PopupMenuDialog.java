/*
 * Shows a centered popup list whose items come from string resource ids, reporting the tapped
 * item's position to an ItemClickListener and then closing. The constructor builds the dialog
 * without showing it; show displays it once and sets its width. The content layout reports
 * configuration changes back here so the width is recalculated on rotation. The popup registers
 * with ThemeManager when built, closes itself on a theme refresh and unregisters when dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.configuration.ConfigurationLinearLayout;

import app.utils.DimensionUtils;
import app.utils.DensityUtils;
import app.browser2.DialogHelper;
import theme.ThemeManager;
import config.ConfigurationListener;

import org.easyweb.browser.R;

public class PopupMenuDialog implements View.OnClickListener, ThemeManager.Refreshable, ConfigurationListener {
    private final Context context;
    private final AlertDialog dialog;
    private ItemClickListener itemClickListener;

    /**
     * Each item carries its position as its tag, which onClick reads back to report the tap.
     */
    private TextView createItemView(int textResId, int position, int totalCount) {
        TextView textView = new TextView(context);
        textView.setTextAlignment(5);
        textView.setLayoutParams(new ViewGroup.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height)));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_padding_start);
        textView.setPadding(padding, 0, padding, 0);
        textView.setText(textResId);
        textView.setTextSize(2, 14.0f);
        textView.setGravity(8388627);
        textView.setTextColor(ThemeManager.getInstance().getTitleColor());
        textView.setTag(Integer.valueOf(position));
        textView.setBackground(DialogHelper.createSquareDrawable(0));
        return textView;
    }

    /**
     * Items appear in the order of textResIds, so position i matches textResIds[i].
     */
    private View createContentView(int[] textResIds) {
        ConfigurationLinearLayout contentLayout = new ConfigurationLinearLayout(context);
        contentLayout.setOnConfigurationChangeListener(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        contentLayout.setPadding(0, DensityUtils.dp2px(context, 10.0F), 0, DensityUtils.dp2px(context, 10.0F));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < textResIds.length; i++) {
            TextView itemView = createItemView(textResIds[i], i, textResIds.length);
            itemView.setOnClickListener(this);
            contentLayout.addView(itemView);
        }
        return contentLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        updateWidth();
    }

    public void dismiss() {
        DialogHelper.dismissDialogSafely(dialog);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Asks DimensionUtils for a width with factor 0.9 of the screen, and runs on every show and
     * configuration change so the width follows rotation.
     */
    public void updateWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DimensionUtils.getScreenWidthPercent(context, 0.9f);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * A theme change closes the popup instead of recoloring it; the dismiss listener takes it out
     * of ThemeManager.
     */
    @Override
    public void refresh() {
        DialogHelper.dismissDialogSafely(dialog);
        if (isShowing()) {
            ThemeManager.getInstance().removeRefreshable(this);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Calling show while the popup is already visible does nothing.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        dialog.show();
        updateWidth();
    }

    /**
     * The listener is called before the popup is dismissed. A view without an Integer tag throws
     * inside the try, so no callback runs and the popup stays open.
     */
    @Override
    public void onClick(View view) {
        try {
            int position = (Integer) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            dismiss();
        } catch (Exception e) {
        }
    }

    public PopupMenuDialog(Context context, int[] textResIds) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createContentView(textResIds));
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnim);
            window.setBackgroundDrawableResource(DialogHelper.getPopupBackgroundRes());
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = 17;
            window.setAttributes(layoutParams);
        }
        // Registered as soon as the popup is built, before it is shown; the dismiss listener below
        // removes it.
        ThemeManager.getInstance().addRefreshable(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ThemeManager.getInstance().removeRefreshable(PopupMenuDialog.this);
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(int i);
    }
}
