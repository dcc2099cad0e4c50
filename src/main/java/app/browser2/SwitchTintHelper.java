/*
 * Themes SwitchCompat controls and creates plain RecyclerView item holders, reading colours from
 * ThemeManager. tintSwitches builds one thumb list and one track list and shares them across all
 * given switches. Checked uses the accent colour; unchecked uses a colour that depends on night
 * mode. The track repeats both colours with an alpha of 137 out of 255.
 */
package app.browser2;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.ThemeStates;
import browser.holder.PlainItemHolder;
import theme.ThemeManager;

public class SwitchTintHelper {

    public static int getSwitchTrackColor() {
        // Returns one of two fixed ARGB values, chosen by night mode.
        return ThemeManager.getInstance().loadNightMode() ? 234881023 : 218103808;
    }

    public static RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int resource) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = layoutInflater.inflate(resource, viewGroup, false);
        return new PlainItemHolder(view);
    }

    public static void tintSwitches(SwitchCompat... switches) {
        int thumbUnchecked;
        if (ThemeManager.getInstance().loadNightMode()) {
            thumbUnchecked = -1;
        } else {
            thumbUnchecked = -3355444;
        }
        int accentColor = ThemeManager.getInstance().getAccentColor();
        int[] thumbColors = new int[]{accentColor, thumbUnchecked};
        // A ColorStateList uses its first matching state set, so CHECKED must come before DEFAULT.
        ColorStateList thumbList = new ColorStateList(new int[][]{ThemeStates.CHECKED, ThemeStates.DEFAULT}, thumbColors);
        int trackUnchecked = ColorUtils.setAlphaComponent(thumbUnchecked, 137);
        int[] tracklist = new int[]{ColorUtils.setAlphaComponent(accentColor, 137), trackUnchecked};
        ColorStateList trackList = new ColorStateList(new int[][]{ThemeStates.CHECKED, ThemeStates.DEFAULT}, tracklist);

        // Every switch shares the same two lists, so all of them change together only on the next
        // call.
        for (SwitchCompat item : switches) {
            item.setThumbTintList(thumbList);
            item.setTrackTintList(trackList);
        }
    }
}
