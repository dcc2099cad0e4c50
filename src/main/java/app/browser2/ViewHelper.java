/*
 * Small static helpers for list screens: they reset a ThemeAdapter's header or footer count to
 * zero and add a grid spacing decoration of 4 dp, converted to pixels for the activity's density.
 */
package app.browser2;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;

import app.utils.DensityUtils;

public class ViewHelper {
    public static int getDefaultValue(int position, int dxOrDy, int value) {
        return 100;
    }


    public static void resetHorizontal(ThemeAdapter adapter) {
        adapter.setFooterCount(0);
    }

    public static void resetVertical(ThemeAdapter adapter) {
        adapter.setHeaderCount(0);
    }

    public static void addListSpacing(Activity activity, RecyclerView list) {
        list.addItemDecoration(new decoration.GridSpacingDecoration(DensityUtils.dp2px(activity, 4.0f)));
    }

    public static void onViewsSwapped(View itemView, View target) {
    }
}
