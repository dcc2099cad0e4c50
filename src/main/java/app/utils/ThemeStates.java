/*
 * Holds state sets and builds ColorStateLists from them. Each builder lists the specific states
 * first and an empty set last, because the first set that matches the view's current states picks
 * the colour. The aliases share one array object per state.
 */
package app.utils;

import android.content.res.ColorStateList;

/**
 * State sets and colour state lists for themed views. A ColorStateList takes the first state set
 * that matches, so the empty "default" sets always go last.
 */
public class ThemeStates {

    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * Each of these aliases is the very same array as the one it names, so the arrays must stay
     * unmodified: a write to one element would show through every alias and every list built
     * later.
     */
    public static final int[] STATE_ACTIVE = STATE_SELECTED;
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    public static final int[] CHECKED = STATE_CHECKED;
    /** Matches any state. */
    public static final int[] STATE_DEFAULT = {};
    public static final int[] DEFAULT = STATE_DEFAULT;
    public static final int[] DEFAULT_STATES = STATE_DEFAULT;
    public static final int[] stateSet = STATE_DEFAULT;
    public static final int[] enabledStates = {android.R.attr.state_enabled};
    /**
     * A negative attribute id matches only while that state is absent, that is, while the view is
     * disabled.
     */
    public static final int[] disabledStates = {-android.R.attr.state_enabled};

    /** normal, and selected when the view is selected. */
    public static ColorStateList createColorStateList(int normal, int selected) {
        // A selected view gets selected, and any other state falls through to the empty set and
        // gets normal.
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_DEFAULT}, new int[]{selected, normal});
    }

    /** As above, and disabled while the view is disabled (that wins over selected). */
    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        // disabledStates comes first, so a disabled view that is also selected gets disabled.
        return new ColorStateList(new int[][]{disabledStates, STATE_SELECTED, STATE_DEFAULT},
                new int[]{disabled, selected, normal});
    }

    /** checked when the view is checked, else unchecked. */
    public static ColorStateList createCheckedColorStateList(int unchecked, int checked) {
        return new ColorStateList(new int[][]{STATE_CHECKED, STATE_DEFAULT}, new int[]{checked, unchecked});
    }

    /** Text colour that turns to pressed while the view is pressed or selected. */
    public static ColorStateList getTextColor(int normal, int pressed) {
        // Pressed and selected map to the same colour, so their mutual order does not matter; only
        // the empty set has to stay last.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, STATE_SELECTED, STATE_DEFAULT},
                new int[]{pressed, pressed, normal});
    }
}
