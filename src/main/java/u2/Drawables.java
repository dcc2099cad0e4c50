package u2;

import org.easyweb.browser.R;

/**
 * Bitmap resources of KevinSwitch.
 */
public final class Drawables {
    public static final int switchChecked = R.drawable.switch_checked;
    public static final int switchUnchecked = R.drawable.switch_unchecked;
    public static final int switchUncheckedNight = R.drawable.switch_unchecked_night;

    private Drawables() {
    }
}
