/*
 * Provides a grid layout manager whose layout pass catches IndexOutOfBoundsException, prints its
 * stack trace and lets that pass end early instead of throwing.
 */
package com.prisario.browser.module.web;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CatchExceptionLayoutManager extends GridLayoutManager{

    /**
     * Takes only a span count and passes a null Context to GridLayoutManager.
     */
    public CatchExceptionLayoutManager(int spanCount) {
        super((Context) null, spanCount);
    }

    public CatchExceptionLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // swallows index errors thrown when the adapter data changes during layout
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only printed, and the layout pass ends unfinished.
            e.printStackTrace();
        }
    }
}
