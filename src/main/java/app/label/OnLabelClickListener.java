/*
 * Callback interface for a tap on a label, passed with the label's text.
 */
package app.label;

import android.view.View;

/**
 * A tap on a label of {@link com.prisario.browser.view.labelview.StackLabel}: view is the label, or
 * its delete icon (id item_delete_icon) in edit mode.
 */
public interface OnLabelClickListener {
    void onLabelClick(View view, String text);
}
