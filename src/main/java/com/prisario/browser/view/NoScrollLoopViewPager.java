/*
 * Blocks paging by touch on a LoopViewPager while a flag is set. With noScroll true, both the
 * intercept handler and the touch handler return false without asking the superclass, so swipes
 * neither start nor continue. Clearing the flag restores normal paging.
 */
package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.viewpager.LoopViewPager;

/**
 * A LoopViewPager whose paging by touch can be switched off (while a theme downloads).
 */
public class NoScrollLoopViewPager extends LoopViewPager {

    private boolean noScroll;

    public NoScrollLoopViewPager(Context context) {
        super(context);
    }

    public NoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so the superclass never sees the event while paging is off.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
