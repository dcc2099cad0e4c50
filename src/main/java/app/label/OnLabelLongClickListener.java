/*
 * Callback interface for a long press on a label.
 */
package app.label;

import android.view.View;

/**
 * A long press on a label of {@link com.prisario.browser.view.labelview.StackLabel}.
 */
public interface OnLabelLongClickListener {
    void onLabelLongClick(View view, String text);
}
