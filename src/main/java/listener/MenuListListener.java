/*
 * Adapts MenuButtonListener to three simpler callbacks. A row tap drops the menu argument and
 * calls onItemClick, the positive button calls onConfirm with the same index, and the negative
 * button does nothing.
 */
package listener;

import app.callback.MenuButtonListener;
import app.callback.MenuCallback;

/**
 * Listener of a single-choice menu list dialog in the form the settings screen writes it: a row
 * tap, the confirm button with the chosen row, and the binding of a row. Cancel reports nothing.
 */
public abstract class MenuListListener implements MenuButtonListener {

    public abstract void onItemClick(int index);

    public abstract void onConfirm(int index);

    public abstract void onBindItem(MenuItemHolder holder, int index);

    @Override
    public void onItemClick(MenuCallback menu, int index) {
        onItemClick(index);
    }

    @Override
    public void onNegativeClick(int index) {
    }

    @Override
    public void onPositiveClick(int index) {
        onConfirm(index);
    }
}
