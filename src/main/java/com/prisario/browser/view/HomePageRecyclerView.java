/*
 * Watches touches in dispatchTouchEvent before RecyclerView handles them and always passes them
 * on, so scrolling works as usual. On down it records the y position and whether the list is
 * already at its top. On move it calls the listener once per gesture, when the finger has
 * travelled pullDistance downward and the list is still at the top.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home page grid. A downward drag that starts while the grid is scrolled to the top and goes
 * on past a distance tells the listener (the home page opens the search screen then).
 */
public class HomePageRecyclerView extends RecyclerView {
    /** The drag distance, in multiples of the touch slop, that counts as a pull from the top. */
    private static final int PULL_SLOPS = 8;

    private OnScrollTopListener listener;
    /**
     * For example, a touch slop of 24 px gives 192 px.
     */
    private final int pullDistance;
    private float downY;
    private boolean atTopOnDown;
    /**
     * Cleared on every down, so one gesture fires at most once.
     */
    private boolean fired;

    public HomePageRecyclerView(Context context) {
        this(context, null);
    }

    public HomePageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * PULL_SLOPS;
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // canScrollVertically(-1) is false when there is no content above; a drag that
                // starts mid-list never fires, even after it reaches the top.
                atTopOnDown = !canScrollVertically(-1);
                fired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The y difference is positive for downward motion, and the top is checked again
                // because the list may have scrolled during the gesture.
                if (atTopOnDown && !fired && listener != null && ev.getY() - downY > pullDistance && !canScrollVertically(-1)) {
                    fired = true;
                    listener.onSearchClick();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Told when the grid is pulled down from its top. */
    public interface OnScrollTopListener {
        void onSearchClick();
    }
}
