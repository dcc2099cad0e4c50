/*
 * Shows a fixed-size 160 by 115 dp popup with two stacked entries, Paste and PasteAndGo, separated
 * by a thin divider. The popup sits just below the anchor. Each tap forwards the menu and the
 * tapped view to the listener, which can tell the entries apart by their tags "Paste" and
 * "PasteAndGo". A tap does not dismiss the menu; the listener or close has to do that. The menu
 * registers with ThemeManager when it is constructed and unregisters when it is dismissed, and a
 * theme refresh simply closes it.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.utils.DensityUtils;
import app.utils.ReceiverRegistrar;

import app.browser2.DialogHelper;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class PastePopupMenu implements ThemeManager.Refreshable  {
    public interface PasteClickListener{
        void onPasteClick(PastePopupMenu menu,View v);
    }

    private final PopupWindow popupWindow;
    private final Context context;

    private PasteClickListener listener;

    public PastePopupMenu(Context context){
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        initPopup();
    }

    private void initPopup(){
        // Not focusable, so showing the popup does not take input focus from the window beneath
        // it; outside touches still dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context,
                DialogHelper.getPopupBackgroundRes()));
        popupWindow.setOutsideTouchable(true); // 点击外部隐藏
        popupWindow.setWidth(DensityUtils.dp2px(context,160));
        popupWindow.setHeight(DensityUtils.dp2px(context,115));
        popupWindow.setAnimationStyle(R.style.WindowFadeAnimation);
        // Registration happens once, here in the constructor, while the dismiss listener below
        // removes it on every dismiss.
        ThemeManager.getInstance().addRefreshable(this);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThemeManager.getInstance().removeRefreshable(PastePopupMenu.this);
            }
        });
    }

    private View createDivider(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT,
                DensityUtils.dp2px(context,0.5f));
        View divider = new View(context);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(ThemeManager.getInstance().getDividerColor());
        return divider;
    }

    private View createContent(){
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(MATCH_PARENT,MATCH_PARENT);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lp);

        // The corner radius is a quarter of 56dp, which is 14dp; at density 2.0 that is 112 / 4 =
        // 28 px.
        int radius = DensityUtils.dp2px(context,56) / 4;

        // The top entry gets only its top corners rounded and the bottom entry only its bottom
        // corners, so together they fit the popup's rounded background with the divider between
        // them.
        container.addView(createItem(android.R.string.paste,
                "Paste",DialogHelper.createTopRoundDrawable(radius)));

        container.addView(createDivider());
        container.addView(createItem(R.string.paste_and_go,
                "PasteAndGo",DialogHelper.createBottomRoundDrawable(radius)));

        return container;
    }

    private TextView createItem(int textRes, String tag, Drawable background){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT,
                WRAP_CONTENT);
        // Both entries have weight 1, so they split the fixed popup height left over after the
        // divider.
        lp.weight = 1;
        TextView paste = new TextView(context);
        paste.setLayoutParams(lp);
        paste.setBackground(background);
        int padding = DensityUtils.dp2px(context,12);
        paste.setPadding(padding,0,padding,0);
        paste.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        paste.setText(textRes);
        paste.setTag(tag);
        paste.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Text and divider colors are read from ThemeManager when the views are built, which
        // happens on each show, so every new showing uses the current theme.
        paste.setTextColor(ThemeManager.getInstance().getTitleColor());
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPasteClick(PastePopupMenu.this,v);
                }
            }
        });

        return paste;
    }

    private int getGravity(){
        if (ReceiverRegistrar.isRtl(context)){
            // A right-to-left context uses END instead of START.
            return Gravity.END|Gravity.TOP;
        }
        return Gravity.START | Gravity.TOP;
    }

    private int[] computeLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Places the popup 24dp left of the anchor's left edge and 6dp below its bottom edge, in
        // screen coordinates.
        location[0] = location[0] - DensityUtils.dp2px(context,24);
        location[1] = location[1] + anchor.getHeight()
                + DensityUtils.dp2px(context,6);
        return location;
    }

    public void close(){
        DialogHelper.dismissPopupSafely(popupWindow);
    }

    @Override
    public void refresh() {
        DialogHelper.dismissPopupSafely(popupWindow);
        if (isShowing()){
            ThemeManager.getInstance().removeRefreshable(this);
        }
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setListener(PasteClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor){
        // Fresh content is built on each show, replacing the previous content view.
        View contentView = createContent();
        popupWindow.setContentView(contentView);
        int[] location = computeLocation(anchor);
        popupWindow.showAtLocation(anchor,getGravity(),location[0],location[1]);
    }

}
