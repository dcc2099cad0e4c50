/*
 * Builds the six-row link menu and titles it with the link address taken from the handler.
 */
package menu;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;

import java.util.List;

/** Long-press menu of a link. */
public class LinkMenuAction extends BaseMenuAction {

    public LinkMenuAction(WebTabController controller, WebViewMenuHandler handler) {
        super(controller, handler);
    }

    @Override
    void addActions(List<Integer> actions) {
        // This order is the dialog order; tapping row 0 opens the link in a new tab, and row 1
        // opens it in the background.
        actions.add(OPEN_IN_NEW_TAB);
        actions.add(OPEN_IN_BACKGROUND);
        actions.add(OPEN_IN_INCOGNITO_TAB);
        actions.add(COPY_LINK);
        actions.add(SHARE_LINK);
        actions.add(SAVE_LINK);
    }

    @Override
    String getTitleUrl() {
        // Same title source as ImageMenuAction, so a link and a linked image show the same
        // heading.
        return handler.getLinkUrl(data, result);
    }
}
