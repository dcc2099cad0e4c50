/*
 * Subclasses list the actions that fit the pressed element, and this base class turns them into a
 * dialog and runs the chosen one. setup stores the element's data, clears the list and asks the
 * subclass to refill it through addActions, so it must come before show. show turns each action
 * code into a string label, in the same order as the list, and builds the dialog. Tapping a row
 * runs that action through the handler and then passes the action code, the title address, the
 * data and the hit result to the menu listener.
 */
package menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

/**
 * The long-press menu of a page element: a list of actions shown in a dialog titled with the
 * element's address. Each action runs through {@link WebViewMenuHandler}; the handler's menu
 * listener, when one is set, is then told which action was chosen.
 */
abstract class BaseMenuAction {
    /**
     * These codes are the values held in the action list. run and labelOf switch on them, and the
     * listener receives the chosen one.
     */
    static final int OPEN_IN_NEW_TAB = 0;
    static final int OPEN_IN_BACKGROUND = 1;
    static final int OPEN_IN_INCOGNITO_TAB = 2;
    static final int COPY_LINK = 3;
    static final int SHARE_LINK = 4;
    static final int SAVE_LINK = 5;
    static final int OPEN_IMAGE = 6;
    static final int SAVE_IMAGE = 7;
    static final int COPY_IMAGE_LINK = 8;
    static final int SET_AS_WALLPAPER = 9;
    static final int COPY_TEXT = 10;

    final WebTabController controller;
    final WebViewMenuHandler handler;
    /**
     * After setup this is never null: a null argument becomes an empty Bundle, so the handler
     * calls and the listener always get an object.
     */
    Bundle data;
    WebView.HitTestResult result;
    /**
     * A row's position in the dialog is its position in this list, so the tap index selects the
     * action directly.
     */
    private final List<Integer> actions = new ArrayList<>();

    BaseMenuAction(WebTabController controller, WebViewMenuHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void setup(Bundle data, WebView.HitTestResult result) {
        // Clearing before refilling means a second setup replaces the entries instead of adding
        // duplicates.
        this.data = data == null ? new Bundle() : data;
        this.result = result;
        actions.clear();
        addActions(actions);
    }

    /** Adds the actions of this kind of element, in menu order. */
    abstract void addActions(List<Integer> actions);

    /** The address shown as the menu title. */
    abstract String getTitleUrl();

    public void show() {
        // Without a live activity there is nothing to host the dialog, and with no actions the
        // menu would be empty. This also covers show being called before setup, since the list
        // starts empty.
        if (controller.activity == null || controller.activity.isFinishing() || actions.isEmpty()) {
            return;
        }
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels line up with the list by index. For example, actions [COPY_LINK, SHARE_LINK]
            // give the labels copy_link and share, and a tap on row 1 runs SHARE_LINK.
            labels[i] = controller.activity.getString(labelOf(actions.get(i)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        String title = getTitleUrl();
        // A null or empty address leaves the dialog without a title rather than showing a blank
        // one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(labels, (dialog, which) -> {
            int action = actions.get(which);
            // The action runs first, so the listener hears of it only after the handler has acted.
            // getTitleUrl is then read again rather than reused from when the dialog was built.
            run(action);
            WebViewMenuHandler.ContextMenuListener listener = handler.getMenuListener();
            if (listener != null) {
                listener.onMenuAction(action, getTitleUrl(), data, result);
            }
        });
        builder.show();
    }

    private void run(int action) {
        switch (action) {
            case OPEN_IN_NEW_TAB:
                handler.openLinkInTab(data, result, controller, false);
                break;
            case OPEN_IN_BACKGROUND:
                handler.openLinkInTab(data, result, controller, true);
                break;
            case OPEN_IN_INCOGNITO_TAB:
                handler.openLinkInNoTraceMode(data, result, controller, true);
                break;
            case COPY_LINK:
                handler.copyLinkUrl(data, result, controller);
                break;
            case SHARE_LINK:
                handler.shareLink(data, result, controller);
                break;
            case SAVE_LINK:
                handler.saveLinkAsHtml(data, result, controller);
                break;
            case OPEN_IMAGE:
                handler.openImageInTab(data, result, controller);
                break;
            case SAVE_IMAGE:
                handler.saveImage(data, result, controller);
                break;
            case COPY_IMAGE_LINK:
            case COPY_TEXT:
                handler.copyImageUrl(data, result, controller);
                break;
            case SET_AS_WALLPAPER:
                handler.setAsWallpaper(data, result, controller);
                break;
            // A code with no case here does nothing when tapped.
            default:
                break;
        }
    }

    private static int labelOf(int action) {
        switch (action) {
            case OPEN_IN_NEW_TAB:
                return R.string.open_in_new_tab;
            case OPEN_IN_BACKGROUND:
                return R.string.open_in_background;
            case OPEN_IN_INCOGNITO_TAB:
                return R.string.open_in_incognito_tab;
            case COPY_LINK:
                return R.string.copy_link;
            case SHARE_LINK:
                return R.string.share;
            case SAVE_LINK:
                return R.string.menu_save_link;
            case OPEN_IMAGE:
                return R.string.menu_open_image;
            case SAVE_IMAGE:
                return R.string.menu_save_image;
            case COPY_IMAGE_LINK:
                return R.string.menu_copy_image_link;
            case SET_AS_WALLPAPER:
                return R.string.menu_set_wallpaper;
            // Any code not listed, COPY_TEXT included, gets the plain copy label.
            default:
                return R.string.copy;
        }
    }
}
