/*
 * Lays out text labels from left to right, starting a new row when the next label won't fit the
 * width. setLabelList rebuilds one child per text: a rounded pill that holds a text view and a
 * delete icon. setEditable and refreshTheme reach into those children afterwards, to show the
 * icons or to recolour them. onMeasure and onLayout walk the children with the same wrapping rule
 * and must stay in step. Tapping a delete icon reports the click, then removes both the text and
 * its view.
 */
package com.prisario.browser.view.labelview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.label.OnLabelClickListener;
import app.label.OnLabelLongClickListener;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * Labels laid out in rows that wrap. In edit mode each label shows a delete icon; a tap on that icon
 * is reported with the icon as the view, and the label is taken away.
 */
public class StackLabel extends ViewGroup {
    /**
     * The texts in display order; they are kept in step with the children only by setLabelList and
     * by the delete icon.
     */
    private final List<String> labels = new ArrayList<>();
    private OnLabelClickListener clickListener;
    private OnLabelLongClickListener longClickListener;
    private boolean editable;
    /**
     * The gap in pixels, used both between labels in a row and between rows.
     */
    private final int spacing;

    public StackLabel(Context context) {
        this(context, null);
    }

    public StackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    /** Shows one label per text (the list is copied). */
    public void setLabelList(List<String> list) {
        labels.clear();
        if (list != null) {
            labels.addAll(list);
        }
        // All old views are removed before the new ones are built, so nothing from an earlier list
        // remains.
        removeAllViews();
        for (String text : labels) {
            addView(createLabel(text));
        }
        // New labels have no background yet; refreshTheme gives each one its colours.
        refreshTheme();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLabelLongClickListener(OnLabelLongClickListener listener) {
        this.longClickListener = listener;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Shows or hides the delete icons. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        for (int i = 0; i < getChildCount(); i++) {
            // The icon is looked up by id inside each label, so only children built by createLabel
            // are affected.
            View icon = getChildAt(i).findViewById(R.id.item_delete_icon);
            if (icon != null) {
                icon.setVisibility(editable ? VISIBLE : GONE);
            }
        }
    }

    /** Colours the labels for the current day or night theme. */
    public void refreshTheme() {
        boolean night = ThemeManager.getInstance().loadNightMode();
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i);
            // Each label gets its own drawable. A 16dp radius on a label at the 32dp minimum
            // height makes both ends semicircles.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(16));
            background.setColor(night ? 0xFF2C2D30 : 0xFFEDEFF2);
            label.setBackground(background);
            // The text view is found by the "text" tag set in createLabel.
            TextView textView = label.findViewWithTag("text");
            if (textView != null) {
                textView.setTextColor(night ? 0xFFE0E0E0 : 0xFF333333);
            }
        }
    }

    private View createLabel(final String text) {
        final LinearLayout label = new LinearLayout(getContext());
        label.setOrientation(LinearLayout.HORIZONTAL);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(dp(12), 0, dp(6), 0);
        label.setMinimumHeight(dp(32));

        TextView textView = new TextView(getContext());
        textView.setTag("text");
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxWidth(dp(200));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0, 0, dp(6), 0);
        label.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView deleteIcon = new ImageView(getContext());
        deleteIcon.setId(R.id.item_delete_icon);
        deleteIcon.setImageResource(R.drawable.ic_close_24dp);
        // A new label takes the current edit state, so labels added while editing show their
        // icons.
        deleteIcon.setVisibility(editable ? VISIBLE : GONE);
        label.addView(deleteIcon, new LinearLayout.LayoutParams(dp(18), dp(18)));

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Here the view passed is the whole label, while the delete handler passes the
                    // icon; that difference is how a listener tells a tap from a delete.
                    clickListener.onLabelClick(v, text);
                }
            }
        });
        label.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onLabelLongClick(v, text);
                    // True is returned only when a listener exists; otherwise the long press is
                    // left unconsumed.
                    return true;
                }
                return false;
            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLabelClick(v, text);
                }
                // remove(Object) drops the first equal text. With duplicate texts, that can be an
                // earlier entry than this label's, though the view removed is always this one.
                labels.remove(text);
                removeView(label);
            }
        });
        return label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // With a bounded width, each label may be at most as wide as a row. With no limit, it
            // takes its natural size.
            child.measure(MeasureSpec.makeMeasureSpec(unbounded ? 0 : maxWidth, unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // A label wraps only when it would overflow and is not first in its row, so an
            // overwide label still sits alone in its row. Example: maxWidth 300, spacing 8, labels
            // of 120 and 150: x becomes 128, then 128 + 150 = 278 fits.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting spacing undoes the gap just added after this label.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // With a bounded width, the whole offered width is claimed, not only the widest row.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This must equal the maxWidth onMeasure used; otherwise rows break differently from the
        // way the height was counted.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * Converts dp to whole pixels by rounding; for example, 8dp at density 2.75 is 22px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
