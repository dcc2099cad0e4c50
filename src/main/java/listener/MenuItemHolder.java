/*
 * Holds the row's view in a public final field for binding.
 */
package listener;

import android.view.View;

/**
 * One row of a menu list dialog.
 */
public class MenuItemHolder {

    public final View itemView;

    public MenuItemHolder(View itemView) {
        this.itemView = itemView;
    }
}
