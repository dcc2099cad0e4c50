/*
 * Only onItemClick receives the dialog, so a listener can dismiss it on a row tap.
 */
package app.callback;

/**
 * Receives the row taps and button presses of a menu list dialog; the index is the chosen row.
 */
public interface MenuButtonListener {

    void onItemClick(MenuCallback menu, int index);

    void onNegativeClick(int index);

    void onPositiveClick(int index);
}
