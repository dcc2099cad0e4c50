// Stands in for the maker's stacked-card library (com.prisario.stackview): DeckView shows the open
// tabs as a scrolling column of cards. Only the members the tab manager calls.
package com.prisario.stackview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A column of {@link DeckChildView} cards, one per item of {@link Callback#getData()}. A tap on a
 * card selects its item, the card's close button dismisses it.
 */
public class DeckView<T> extends FrameLayout {
    /** Cards are drawn in the dark palette. */
    public boolean nightMode;
    /** While true, {@link #notifyDataSetChanged()} does nothing; {@link #refreshTasks()} still runs. */
    public boolean batchUpdating;

    private final ScrollView scrollView;
    private final LinearLayout column;
    private final HashMap<T, DeckChildView<T>> taskViewMap = new HashMap<>();
    private Callback<T> callback;

    public DeckView(Context context) {
        this(context, null);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(8);
        column.setPadding(padding, padding, padding, padding);
        scrollView.addView(column, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
        refreshTasks();
    }

    /** The cards now shown, by item. */
    public HashMap<T, DeckChildView<T>> getTaskViewMap() {
        return taskViewMap;
    }

    /** Rebuilds the cards from the callback's data, unless a batch update is running. */
    public void notifyDataSetChanged() {
        if (!batchUpdating) {
            refreshTasks();
        }
    }

    /** Rebuilds the cards from the callback's data: new items get a card, gone items lose theirs. */
    public void refreshTasks() {
        if (callback == null) {
            return;
        }
        ArrayList<T> data = callback.getData();
        ArrayList<T> items = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        Iterator<Map.Entry<T, DeckChildView<T>>> it = taskViewMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<T, DeckChildView<T>> entry = it.next();
            if (!items.contains(entry.getKey())) {
                callback.unbindView(entry.getValue(), entry.getKey());
                it.remove();
            }
        }
        column.removeAllViews();
        for (T item : items) {
            DeckChildView<T> card = taskViewMap.get(item);
            if (card == null) {
                card = new DeckChildView<>(getContext());
                taskViewMap.put(item, card);
            }
            card.attach(this, item);
            card.applyNightMode(nightMode);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(220));
            params.bottomMargin = dp(12);
            column.addView(card, params);
            callback.bindView(new WeakReference<>(card), item);
        }
        if (items.isEmpty()) {
            callback.onDeckEmpty();
        }
    }

    /** Scrolls so that the card at the index is in view. */
    public void scrollToChild(final int index) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (index >= 0 && index < column.getChildCount()) {
                    View child = column.getChildAt(index);
                    scrollView.smoothScrollTo(0, child.getTop());
                }
            }
        });
    }

    void onCardClicked(T item) {
        if (callback != null) {
            callback.onItemSelected(item);
        }
    }

    void onCardDismissed(T item) {
        if (callback == null) {
            return;
        }
        ArrayList<T> data = callback.getData();
        int index = data == null ? -1 : data.indexOf(item);
        DeckChildView<T> card = taskViewMap.remove(item);
        if (card != null) {
            callback.unbindView(card, item);
            column.removeView(card);
        }
        callback.onItemDismissed(item, index);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /** What the deck asks of its owner. */
    public interface Callback<T> {
        /** Fills a card for the item. */
        void bindView(WeakReference<DeckChildView<T>> taskView, T item);

        /** The card no longer shows the item. */
        void unbindView(DeckChildView<T> taskView, T item);

        /** The card was tapped. */
        void onItemSelected(T item);

        /** The items to show, in order. */
        ArrayList<T> getData();

        /** The card's close button was tapped; index is the item's place in the data before. */
        void onItemDismissed(T item, int index);

        /** No item is left. */
        void onDeckEmpty();
    }
}
