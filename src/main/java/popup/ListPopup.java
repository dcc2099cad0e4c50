/*
 * Builds every row once in the constructor: TextViews in a vertical LinearLayout inside a
 * focusable PopupWindow, coloured by the night mode read at that moment. show only places the
 * window, so a theme change after construction is not picked up. Each row's click closes the
 * window first and then reports the captured index, so the popup is already gone when the listener
 * runs.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import theme.ThemeManager;

/**
 * A drop-down list of string resources with one row marked as the current choice (bold, accent
 * colour). A tap closes it and reports the row's position.
 */
public class ListPopup {

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final PopupWindow popupWindow;

    /**
     * width is in pixels; titles are string resource ids passed to setText; a selectedIndex
     * outside 0 to titles.size() - 1 highlights no row.
     */
    public ListPopup(Context context, final OnItemSelectListener listener, int width, int selectedIndex, List<Integer> titles) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        boolean night = ThemeManager.getInstance().loadNightMode();
        list.setBackgroundColor(night ? 0xFF303030 : Color.WHITE);
        // Converts 48 dp rows and 16 dp padding to pixels for this screen's density, for example
        // 144 px and 48 px at density 3.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        // The last argument makes the window focusable, so it takes input; together with
        // setOutsideTouchable, a tap outside closes it.
        popupWindow = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent drawable gives the window a background, which outside-touch dismissal
        // relies on in older PopupWindow versions, while the list's own colour still shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The shadow depth is half the padding, for example 8 dp.
        popupWindow.setElevation(padding / 2f);
        for (int i = 0; i < titles.size(); i++) {
            // Each row's listener captures its own index through this final copy.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(titles.get(i));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (i == selectedIndex) {
                row.setTypeface(Typeface.DEFAULT_BOLD);
                row.setTextColor(ThemeManager.getInstance().getAccentColor());
            } else {
                row.setTextColor(night ? Color.WHITE : Color.BLACK);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /** Shows the list below anchor, aligned by gravity (for example TOP|RIGHT to its right edge). */
    public void show(View anchor, int gravity) {
        // Zero offsets put the list right below the anchor.
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }
}
