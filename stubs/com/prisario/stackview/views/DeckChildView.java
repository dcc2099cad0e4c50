// Stands in for the maker's stacked-card library (com.prisario.stackview): one card of DeckView.
package com.prisario.stackview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card: a coloured header (icon, title, close button) over the page thumbnail, or over a hint
 * text when there is no thumbnail. Child 0 is the card body.
 */
public class DeckChildView<T> extends FrameLayout {
    private final LinearLayout body;
    private final LinearLayout header;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView closeView;
    private final ImageView thumbnailView;
    private final TextView hintView;
    private DeckView<T> deck;
    private T item;

    public DeckChildView(Context context) {
        this(context, null);
    }

    public DeckChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(8), 0, 0, 0);
        body.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        iconView = new ImageView(context);
        header.addView(iconView, new LinearLayout.LayoutParams(dp(20), dp(20)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(dp(8), 0, dp(8), 0);
        header.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setTextColor(Color.WHITE);
        closeView.setGravity(Gravity.CENTER);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(closeView, new LinearLayout.LayoutParams(dp(40), LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(context);
        body.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.GRAY);
        content.addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deck != null && item != null) {
                    deck.onCardClicked(item);
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deck != null && item != null) {
                    deck.onCardDismissed(item);
                }
            }
        });
    }

    void attach(DeckView<T> deck, T item) {
        this.deck = deck;
        this.item = item;
    }

    void applyNightMode(boolean nightMode) {
        body.setBackgroundColor(nightMode ? 0xFF2B2C30 : Color.WHITE);
        hintView.setTextColor(nightMode ? 0xFFB0B0B0 : Color.GRAY);
    }

    /** Sets the header: icon (may be null), title and background colour. */
    public void bindHeader(T item, Drawable icon, String title, int headerColor) {
        this.item = item;
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        titleView.setText(title);
        header.setBackgroundColor(headerColor);
    }

    /** Shows the page thumbnail, or the hint text when there is none. */
    public void updateThumbnail(T item, Bitmap thumbnail, String hint) {
        this.item = item;
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnailView.setImageBitmap(thumbnail);
            hintView.setVisibility(GONE);
        } else {
            thumbnailView.setImageBitmap(null);
            hintView.setText(hint);
            hintView.setVisibility(VISIBLE);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
