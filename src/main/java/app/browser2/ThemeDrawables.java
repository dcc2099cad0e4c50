/*
 * Builds drawables and tint lists whose colors follow the app theme, and picks icon and background
 * resources. Most helpers wrap a drawable and attach a ColorStateList over an active or checked
 * state and the default state, so the color changes with view state without rebuilding the
 * drawable. Night mode and the theme colors are read from ThemeManager on each call, so drawables
 * built earlier keep their old colors. getFileIcon and isTextMime map a MIME type to an icon
 * through prefix and substring tests.
 */
package app.browser2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.utils.ThemeStates;
import theme.ThemeManager;

import org.easyweb.browser.R;

/**
 * 与主题色相关
 */
public class ThemeDrawables {

    /**
     * Tints one drawable with selected for the active state and unselected otherwise, and starts
     * it in the default state so it first shows the unselected color.
     */
    public static Drawable createTintedDrawable(Resources r, int drawableid, int selected, int unselected) {
        Drawable drawable = r.getDrawable(drawableid);
        ColorStateList list = new ColorStateList(new int[][]{ThemeStates.STATE_ACTIVE, ThemeStates.STATE_DEFAULT}, new int[]{selected, unselected});
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, list);
        wrapped.setState(ThemeStates.STATE_DEFAULT);
        return wrapped;
    }

    /**
     * Swaps between the checked and unchecked images by state and tints the result with the same
     * state pair, so the image and its color change together.
     */
    public static Drawable createSelectorDrawable(Resources r, int checked, int unchecked, int selected, int unselected) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable checkedDrawable = r.getDrawable(checked);
        Drawable uncheckedDrawable = r.getDrawable(unchecked);
        drawable.addState(ThemeStates.STATE_ACTIVE, checkedDrawable);
        drawable.addState(ThemeStates.STATE_DEFAULT, uncheckedDrawable);
        drawable.setState(ThemeStates.STATE_DEFAULT);
        Drawable wrapped = DrawableCompat.wrap(drawable);
        ColorStateList list = new ColorStateList(new int[][]{ThemeStates.STATE_ACTIVE, ThemeStates.STATE_DEFAULT}, new int[]{selected, unselected});
        DrawableCompat.setTintList(wrapped, list);
        return wrapped;
    }

    /*自适应背景*/
    public static int getPopupWindowBackground() {
        return ThemeManager.getInstance().loadNightMode() ? R.drawable.popup_window_bg_night : R.drawable.popup_window_bg_day;
    }

    /* mime to icon */
    public static int getFileIcon(String mime) {
        // Tests run in order and the first match wins; text/x-pdf gets the text icon because
        // isTextMime runs before the pdf test, and a null or empty MIME gets the generic icon.
        if (!TextUtils.isEmpty(mime)) {
            if (mime.startsWith("audio")) {
                return R.drawable.file_audio_new;
            } else if (mime.startsWith("image")) {
                return R.drawable.file_image_new;
            } else if (isTextMime(mime)) {
                return R.drawable.file_txt_new;
            } else if (mime.startsWith("video")) {
                return R.drawable.file_video_new;
            } else if (mime.equals("application/vnd.android.package-archive")) {
                return R.drawable.file_apk_new;
            } else if (mime.contains("pdf")) {
                return R.drawable.file_pdf_new;
            }
        }
        return R.drawable.file_other_new;
    }

    public static Drawable createRoundedBackground(float radius) {
        ThemeManager tm = ThemeManager.getInstance();
        int bgColor = tm.loadNightMode() ? 0xFF262829 : 0xFFEFEFF0; //夜间模式是深灰色；日间模式是浅灰色
        return createRoundRect(bgColor, radius, 0, 0);
    }

    public static Drawable createRoundRect(int bgColor, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);
        // A zero stroke width skips the border and ignores strokeColor; createRoundedBackground
        // relies on this by passing 0, 0.
        if (strokeWidth != 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static Drawable createFocusDrawable(Resources r) {
        Drawable origin = r.getDrawable(R.drawable.knob_filled);
        // Focused and enabled together get the accent color; every other state falls back to white
        // in night mode or to translucent black in day mode.
        ColorStateList list = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                        ThemeStates.STATE_DEFAULT
                },
                new int[]{
                        r.getColor(R.color.colorAccent),
                        ThemeManager.getInstance().loadNightMode() ? Color.WHITE : 0x1A000000});

        Drawable wrapped = DrawableCompat.wrap(origin);
        DrawableCompat.setTintList(wrapped, list);
        wrapped.setState(ThemeStates.STATE_DEFAULT);
        return wrapped;
    }

    public static boolean isTextMime(String mime) {
        if (!TextUtils.isEmpty(mime)) {
            // Lowercasing makes this check case-insensitive, so application/MSWORD counts as text,
            // unlike the case-sensitive tests in getFileIcon.
            mime = mime.toLowerCase();
            return mime.startsWith("text")
                    || mime.contains("msword")
                    || mime.contains("ms-excel")
                    || mime.contains("ms-powerpoint")
                    || mime.contains("openxmlformats-officedocument")
                    || mime.startsWith("application/x-ppt")
                    || mime.startsWith("application/x-xls");
        }
        return false;
    }

    public static void resetTextView(TextView textView) {
    }

    /**
     * 动态设置 开关的颜色
     */
    public static void tintSwitches(SwitchCompat... switches) {
        ThemeManager tm = ThemeManager.getInstance();
        boolean nightMode = tm.loadNightMode();
        // A checked switch shows the accent color; an unchecked one shows white at night or light
        // gray by day, and the track uses the same colors at alpha 137 of 255.
        int unselectedColor = nightMode ? Color.WHITE : Color.LTGRAY;
        int accentColor = tm.getAccentColor();

        int[] thumbColor = new int[]{accentColor, unselectedColor};
        int[] trackColor = new int[]{
                ColorUtils.setAlphaComponent(accentColor, 137),
                ColorUtils.setAlphaComponent(unselectedColor, 137)
        };

        ColorStateList thumbColorStateList = new ColorStateList(new int[][]{
                ThemeStates.STATE_CHECKED,
                ThemeStates.STATE_DEFAULT}, thumbColor);

        ColorStateList trackColorStateList = new ColorStateList(new int[][]{
                ThemeStates.STATE_CHECKED,
                ThemeStates.STATE_DEFAULT}, trackColor);

        // Null entries are skipped, and every switch shares the same two ColorStateList objects.
        for (SwitchCompat s : switches) {
            if (s != null) {
                s.setThumbTintList(thumbColorStateList);
                s.setTrackTintList(trackColorStateList);
            }
        }
    }

    /**
     * The checked argument fixes both tints at once: when true, both circles take the title color;
     * when false, the checked circle takes the accent color and the unchecked one takes the minor
     * text color, and the checkbox's own state then picks the image.
     */
    public static void setCircleCheckBox(Activity a, AppCompatCheckBox checkBox, boolean checked) {
        VectorDrawableCompat circleChecked = VectorDrawableCompat.create(a.getResources(), R.drawable.ic_circle_checked_24dp, a.getTheme());
        VectorDrawableCompat circleUnchecked = VectorDrawableCompat.create(a.getResources(), R.drawable.ic_circle_unchecked_24dp, a.getTheme());
        // If either vector fails to load, the checkbox keeps its current button drawable.
        if (circleChecked != null && circleUnchecked != null) {
            ThemeManager tm = ThemeManager.getInstance();
            circleChecked.setTint(checked ? tm.getTitleColor() : tm.getAccentColor());
            circleUnchecked.setTint(checked ? ThemeManager.getInstance().getTitleColor() : ThemeManager.getInstance().getMinorTextColor());
            StateListDrawable sd = new StateListDrawable();
            sd.addState(new int[]{android.R.attr.state_checked}, circleChecked);
            // A state set holding 0 matches any state, so it serves as the fallback for everything
            // not matched above; the 250 ms fades cross-fade the two images.
            sd.addState(new int[]{0}, circleUnchecked);
            sd.setExitFadeDuration(250);
            sd.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(sd);
        }
    }

    public static void setCheckBoxIcon(Activity a, AppCompatCheckBox checkBox, boolean checked) {
        // Unlike setCircleCheckBox, this loads a different unchecked resource and leaves it
        // untinted, so only the checked circle follows the theme.
        VectorDrawableCompat circleChecked = VectorDrawableCompat.create(a.getResources(), R.drawable.ic_circle_checked_24dp, a.getTheme());
        VectorDrawableCompat circleUnchecked = VectorDrawableCompat.create(a.getResources(), R.drawable.ic_circle_unchecked_black, a.getTheme());
        if (circleChecked != null && circleUnchecked != null) {
            circleChecked.setTint(checked ? ThemeManager.getInstance().getTitleColor() : ThemeManager.getInstance().getAccentColor());
            StateListDrawable sd = new StateListDrawable();
            sd.addState(new int[]{android.R.attr.state_checked}, circleChecked);
            sd.addState(new int[]{0}, circleUnchecked);
            sd.setExitFadeDuration(250);
            sd.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(sd);
        }
    }
}
