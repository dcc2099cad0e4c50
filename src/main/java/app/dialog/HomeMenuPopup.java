/*
 * Shows a pop-up menu built from string resource ids, one row per id, with optional per-row
 * enabled and checked flags. Callers set the flags and listeners, then call showAtLocation or
 * showAt. Both rebuild the rows through buildContent, so the latest arrays and theme colours are
 * used. A tap reports the row to the item-click listener if one is set, otherwise to the select
 * listener, and then closes the menu. The popup registers with ThemeManager when built and
 * unregisters on dismiss, and a theme refresh closes it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.utils.BitFlags;
import app.utils.DensityUtils;
import app.utils.ViewUtils;

import theme.ThemeManager;

import app.browser2.DialogHelper;

import org.easyweb.browser.R;

public class HomeMenuPopup implements View.OnClickListener, ThemeManager.Refreshable {

    private final Context context;
    private final PopupWindow window;
    /**
     * 16dp for home menus and 0 otherwise; it is used only when a caller passes offsetX 0.
     */
    private final int extraOffset;
    private ItemClickListener itemClickListener;
    private SelectListener selectListener;
    private DismissListener dismissListener;
    private final int[] titleIds;
    private boolean[] checkedItems;
    private boolean[] enabledItems;

    public HomeMenuPopup(Context context, int[] titleIds) {
        this(context, titleIds, false);
    }

    public HomeMenuPopup(Context context, int[] titleIds, boolean isHomeMenu) {
        this.context = context;
        this.titleIds = titleIds;
        this.extraOffset = isHomeMenu ? DensityUtils.dp2px(context, 16) : 0;

        window = new PopupWindow(context);
        // Focusable and outside-touchable with a background set, so taps outside the menu or the
        // back key close it.
        window.setFocusable(true);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, DialogHelper.getPopupBackgroundRes()));
        window.setOutsideTouchable(true);
        
        // 添加主题刷新监听
        ThemeManager.getInstance().addRefreshable(this);
        
        // 当窗口关闭时移除监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThemeManager.getInstance().removeRefreshable(HomeMenuPopup.this);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.WindowFadeAnimation);
    }

    @SuppressLint("InflateParams")
    private View buildContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.home_menu_layout, null);
        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.home_menu_window_content);
        int resPadding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_padding_start);
        int smallerPadding = (int) ((float) resPadding / 3f);

        int itemCount = titleIds.length;
        // A flags array is used only when its length equals the number of titles; a null or
        // mismatched array is ignored, and every row then stays enabled and unchecked.
        boolean isEnabledAvailable = enabledItems != null && enabledItems.length == itemCount;
        boolean isCheckedAvailable = checkedItems != null && checkedItems.length == itemCount;

        // Rows are stacked so the menu reads as one rounded card. A single row is fully rounded,
        // the first row rounds its top and the last its bottom. With 3 items that gives top,
        // square, bottom.
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) / 4;

        for (int i = 0; i < itemCount; i++) {
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.home_menu_item_layout, null);
            itemLayout.setOnClickListener(this);
            itemLayout.setTag(i);

            if (i == 0) {
                if (itemCount == 1) {
                    itemLayout.setBackground(DialogHelper.createRoundDrawable(cornerRadius));
                } else {
                    itemLayout.setBackground(DialogHelper.createTopRoundDrawable(cornerRadius));
                }
            } else if (i == itemCount - 1) {
                itemLayout.setBackground(DialogHelper.createBottomRoundDrawable(cornerRadius));
            } else {
                itemLayout.setBackground(DialogHelper.createSquareDrawable(cornerRadius));
            }

            TextView titleView = (TextView) itemLayout.getChildAt(0);
            titleView.setText(titleIds[i]);

            if (isEnabledAvailable) {
                titleView.setEnabled(enabledItems[i]);
                // 主题：更新禁用状态下的文字颜色
                titleView.setTextColor(enabledItems[i] ? ThemeManager.getInstance().getTitleColor() : 0xFF888888);
            } else {
                // 主题：更新文字颜色
                titleView.setTextColor(ThemeManager.getInstance().getTitleColor());
            }

            // A checked row shows its second child and shrinks the end padding to a third. For
            // example, a 24px start padding gives 24px start and 8px end.
            if (isCheckedAvailable) {
                if (checkedItems[i]) {
                    itemLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    itemLayout.setPadding(resPadding, 0, smallerPadding, 0);
                } else {
                    itemLayout.setPadding(resPadding, 0, resPadding, 0);
                }
            } else {
                itemLayout.setPadding(resPadding, 0, resPadding, 0);
            }

            contentLayout.addView(itemLayout);
        }
        return contentView;
    }

    public int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void setEnabledItems(boolean[] enabledItems) {
        this.enabledItems = enabledItems;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Closes the menu when the theme changes, because its colours were fixed when the rows were
     * built. The dismiss listener normally removes the registration.
     */
    @Override
    public void refresh() {
        // 主题变化时关闭窗口
        DialogHelper.dismissPopupSafely(window);
        if (isShowing()) {
            ThemeManager.getInstance().removeRefreshable(this);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckedItems(boolean[] checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * If the anchor is laid out right to left and the gravity holds END, END is cleared and START
     * combined in before showing. A zero offsetX picks up extraOffset.
     */
    public void showAtLocation(View anchor, int gravity, int offsetX, int offsetY) {
        window.setContentView(buildContent());
        if (ViewUtils.isRtl(anchor) && BitFlags.hasFlag(gravity, Gravity.END)) {
            int updatedGravity = BitFlags.clearFlags(gravity, Gravity.END);
            gravity = BitFlags.combine(updatedGravity, Gravity.START);
        }
        if (offsetX == 0 && extraOffset > 0) {
            offsetX = extraOffset;
        }
        window.showAtLocation(anchor, gravity, offsetX, offsetY);
    }

    /**
     * location holds the x and y offsets in that order, applied with TOP|START gravity.
     */
    public void showAt(View parentView, int[] location) {
        window.setContentView(buildContent());
        window.showAtLocation(parentView, getGravity(), location[0], location[1]);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            if (view.getTag() instanceof Integer) {
                itemClickListener.onItemClick((int) view.getTag());
            }
            window.dismiss();
        } else if (selectListener != null) {
            if (view.getTag() instanceof Integer) {
                int index = (int) view.getTag();
                if (index < titleIds.length) {
                    selectListener.onSelect(titleIds[index], index);
                }
            }
            window.dismiss();
        }
    }

    public interface SelectListener {
        void onSelect(int titleId, int action);
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
