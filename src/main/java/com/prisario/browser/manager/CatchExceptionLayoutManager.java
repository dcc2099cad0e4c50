/*
 * A plain GridLayoutManager that only wraps the layout pass; the constructor passes the span count
 * through unchanged.
 */
package com.prisario.browser.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid layout manager whose layout pass logs an IndexOutOfBoundsException instead of crashing
 * (the adapter's data can change while a layout runs).
 */
public class CatchExceptionLayoutManager extends GridLayoutManager {

    public CatchExceptionLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is swallowed, the pass stops where it failed, so children may keep
        // their old positions until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
