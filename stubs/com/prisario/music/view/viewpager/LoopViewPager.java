// Stands in for the maker's LoopViewPager (its view library's view-pager package): a ViewPager with
// its own page listener and a page-transformer setter. Pages do not wrap around here.
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose listeners also learn whether a selection came with a smooth scroll, and that
 * takes a horizontal drag for a page swipe only when it is clearly more horizontal than vertical
 * (the direction ratio).
 */
public class LoopViewPager extends ViewPager {

    /** Page events; onPageSelected also tells whether the page was reached by a smooth scroll. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean smoothScroll);

        void onPageScrollStateChanged(int state);
    }

    private float directionRatio = 1f;
    private boolean smoothScroll = true;
    private float downX;
    private float downY;
    private final int touchSlop;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A drag pages only when its vertical part is at most this share of its horizontal part
     * (0.5: the drag must be at least twice as wide as it is high).
     */
    public void setScrollODirectionRatio(float ratio) {
        this.directionRatio = ratio;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
        super.setCurrentItem(item, smoothScroll);
        this.smoothScroll = true;
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position, smoothScroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx * directionRatio) {
                    // A mostly vertical drag is left to the parent.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
