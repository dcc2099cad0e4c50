/*
 * Each override returns false while locked, without calling super, so CoordinatorLayout sees the
 * bar as taking no touches and no nested scrolls from the content. When unlocked, every call goes
 * to AppBarLayout.Behavior unchanged. setLocked takes effect from the next event or nested scroll
 * start.
 */
package com.prisario.browser.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar's scrolling behaviour, which can be locked: while locked the bar neither follows
 * touches nor nested scrolls, so it stays where it is.
 */
public class LockableAppBarBehavior extends AppBarLayout.Behavior {
    /**
     * False by default, so the bar behaves normally until it is locked.
     */
    private boolean locked;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
        return !locked && super.onTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        // Refusing the start means the bar gets no pre-scroll or scroll calls for this nested
        // scroll, so scrolling the content neither collapses nor expands it.
        return !locked && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
