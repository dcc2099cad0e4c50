/*
 * Lets a listener close the dialog without holding the dialog itself.
 */
package app.callback;

/**
 * A menu dialog as its button listener sees it.
 */
public interface MenuCallback {

    void dismiss();
}
