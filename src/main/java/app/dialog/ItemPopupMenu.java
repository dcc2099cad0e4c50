/*
 * Shows a themed, scrollable popup list whose rows are the string resources in the given array,
 * each with a label and a check icon that is visible only on the highlighted row. The content view
 * is rebuilt on every show, so the setters take effect only if they are called before show or
 * showAt. show measures the new content to right-align it under the anchor, and showAtLocation
 * does the actual display. Every display registers the menu with ThemeManager, and the dismiss
 * listener unregisters it. Tapping a row dismisses the popup first, then reports the row index to
 * the listener.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.utils.BitFlags;
import app.utils.DensityUtils;
import app.utils.ViewUtils;

import app.browser2.DialogHelper;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class ItemPopupMenu implements ThemeManager.Refreshable  {

    private final PopupWindow popupWindow;
    private final Context context;
    /**
     * String resource ids, one per row, in row order; each row's index in this array is the value
     * sent to ItemClickListener.
     */
    private final int[] array;

    private ItemClickListener listener;

    private int iconSize,textSize;
    /**
     * Fallback x used by showAt: 16dp when the constructor was given withMargin, otherwise 0,
     * which turns that fallback off.
     */
    private final int offsetX;
    /**
     * Defaults to 0, so the first row is highlighted unless setHighlightIndex is called with
     * another index.
     */
    private int highlightIndex = 0;

    public interface ItemClickListener{
        void onItemClick(int res);
    }

    public interface Observer{}

    public ItemPopupMenu(Context context, int[] array, boolean withMargin){
        this.offsetX = withMargin ? DensityUtils.dp2px(context,16) : 0;
        this.context = context;
        this.array = array;
        this.popupWindow = new PopupWindow(context);
        initPopup();
    }

    private void initPopup(){
        // Focusable and outside-touchable together let a tap outside the popup or the back key
        // dismiss it; the transparent background drawable lets the ScrollView's own background
        // show through.
        popupWindow.setFocusable(true);// 激活点击事件
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true); // 点击外部隐藏
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Pairs with the addRefreshable in showAtLocation, so a dismissed menu no longer
                // receives theme refreshes.
                ThemeManager.getInstance().removeRefreshable(ItemPopupMenu.this);
            }
        });
        popupWindow.setWidth(WRAP_CONTENT);
        popupWindow.setHeight(WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.WindowScaleAnimation);
    }

    private TextView createLabel(int index,int res){
        TextView textView = new TextView(context);
        // Only the highlighted row's label gets the same tag string as the icon; these tags are
        // set before ThemeManager.applyTo runs over the finished tree.
        textView.setTag(context.getResources().getString(index == highlightIndex
                ? R.string.TAG_TEXT_IMAGE_THEME : R.string.TAG_TEXT_MAJOR));
        // A textSize of 0 (the unset default) or a negative value falls back to 16sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize > 0 ? textSize : 16f);
        textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        textView.setText(res);

        // Width 0 with weight 1 makes the label take all the space the icon leaves, which pushes
        // the icon to the row's end.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private AppCompatImageView createIcon(int index){
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setTag(context.getResources().getString(R.string.TAG_TEXT_IMAGE_THEME));
        imageView.setImageResource(R.drawable.vector_save_white);
        // An iconSize of 0 or less means 24dp. The value is in dp and is converted to pixels on
        // the next line.
        int size = iconSize > 0 ? iconSize : 24;
        size = DensityUtils.dp2px(context,size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size,size);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 30);
        imageView.setLayoutParams(layoutParams);
        // INVISIBLE rather than GONE keeps the icon's space, so labels stay equally wide on every
        // row.
        imageView.setVisibility(index == highlightIndex ? View.VISIBLE : View.INVISIBLE);
        return imageView;
    }

    private LinearLayout createRow(int index, int length, int height){
        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_padding_start);
        linearLayout.setPadding(padding, 0, padding, 0);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, height));
        linearLayout.setBackground(DialogHelper.createSquareDrawable(0));

        return linearLayout;
    }

    @SuppressLint("InflateParams")
    private View createMenuView() {
        ScrollView scrollView = new ScrollView(context);

        scrollView.setBackground(getBackground());

        LinearLayout container = new LinearLayout(context);

        int verticalMargin = DensityUtils.dp2px(context, 8f);
        // 8dp of padding above the first row and below the last row, inside the scrolling area.
        container.setPadding(0, verticalMargin,0, DensityUtils.dp2px(context,8f));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        scrollView.addView(container);
        int height = context.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);

        for (int i = 0; i < array.length; i++) {
            int current = i;
            LinearLayout linearLayout = createRow(i,array.length,height);

            // The index stored as a boxed Integer is read back in onClick, so every row reports
            // its own position even though they share one listener class.
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the listener runs after the menu is gone, and after
                    // the ThemeManager entry has been removed.
                    popupWindow.dismiss();
                    if (listener != null){
                        listener.onItemClick((Integer) v.getTag());
                    }
                }
            });

            linearLayout.addView(createLabel(i,array[current]));
            linearLayout.addView(createIcon(i));

            container.addView(linearLayout);
        }

        // Applied once the whole tree, tags included, has been built.
        ThemeManager.getInstance().applyTo(scrollView);
        return scrollView;
    }

    protected int[] computeLocation(View anchorView, int contentWidth) {
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // 笔记 : 设置宽度为了让文本右对齐
        location[0] = location[0] + anchorView.getWidth() - contentWidth;
        return location;
    }


    @Override
    public void refresh() {
        // The popup is dismissed rather than restyled; the next show builds fresh views with the
        // new theme.
        DialogHelper.dismissPopupSafely(popupWindow);
        if (isShowing()){
            ThemeManager.getInstance().removeRefreshable(this);
        }
    }

    public Drawable getBackground(){
        return ContextCompat.getDrawable(context,DialogHelper.getPopupBackgroundRes());
    }

    public int getGravity(){
        return Gravity.START | Gravity.TOP;
    }

    public int[] getLocation(View anchor){
        final View view = createMenuView();
        popupWindow.setContentView(view);
        // Measuring with UNSPECIFIED gives the content's natural size. Calling layout afterwards
        // is what makes getWidth return that size instead of 0.
        view.measure( View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());

        return computeLocation(anchor,view.getWidth());
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    // 图标尺寸
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    // 笔记 : 高亮图标的索引
    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor){
       int[] location = getLocation(anchor);
       showAtLocation(anchor,getGravity(),location[0],location[1]);
    }

    public void showAt(View anchor, int gravity, int x, int y){
        final View view = createMenuView();
        popupWindow.setContentView(view);

        // Only an x of exactly 0 is replaced, and only when the constructor enabled the margin.
        if (x == 0 && offsetX > 0){
            x = offsetX;
        }
        showAtLocation(anchor,gravity,x,y);
    }

    public void showAtLocation(View anchor, int gravity, int x, int y){
        boolean rtl = ViewUtils.isRtl(anchor);
        if (rtl){
            // For a right-to-left anchor whose gravity contains END, the popup is shown with a
            // gravity that BitFlags derives from the END and START flags. Any other gravity is
            // passed through unchanged.
            if (BitFlags.hasFlag(gravity,Gravity.END)){
                int value = BitFlags.combine(BitFlags.clearFlags(gravity,Gravity.END),Gravity.START);
                popupWindow.showAtLocation(anchor,value,x,y);
                ThemeManager.getInstance().addRefreshable(this);
                return;
            }
        }
        popupWindow.showAtLocation(anchor,gravity,x,y);
        ThemeManager.getInstance().addRefreshable(this);
    }

}
