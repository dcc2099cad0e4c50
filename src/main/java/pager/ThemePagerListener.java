/*
 * Maps a page's distance from the centre to a scale and an alpha. ViewPager calls transformPage
 * while scrolling; apply works out the same position from the page's layout and scroll, so pages
 * get the right look before any scroll happens.
 */
package pager;

import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import theme.view.ThemeViewApplier;

/**
 * Transform of the theme preview pages: the page in the middle at full size, its neighbours
 * shrunk and faded. As a {@link ThemeViewApplier} it gives a page its transform for where it
 * stands now, for pages laid out before any scroll.
 */
public class ThemePagerListener implements ViewPager.PageTransformer, ThemeViewApplier {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // The offset is capped at 1, so pages two or more places away look the same as direct
        // neighbours. Example: position 0.5 gives scale 1 - 0.15 × 0.5 = 0.925 and alpha 1 - 0.4 ×
        // 0.5 = 0.8; position 0 gives 1 and 1.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }

    @Override
    public void apply(View view) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewPager)) {
            return;
        }
        ViewPager pager = (ViewPager) parent;
        // Width of one page inside the padding; zero or less means the pager has not been measured
        // yet, so the view is left as it is.
        int pageWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (pageWidth <= 0) {
            return;
        }
        // Position in page widths, measured as ViewPager measures it: the page's left edge
        // relative to the scroll and the left padding. A page that sits one width right of the
        // current scroll gets 1.
        transformPage(view, (view.getLeft() - pager.getScrollX() - pager.getPaddingLeft()) / (float) pageWidth);
    }
}
