/*
 * Offers a single action, COPY_TEXT, and titles the menu with the hit result's extra text.
 */
package menu;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;

import java.util.List;

/** Long-press menu of any other element with a value (phone number, e-mail, address): copy it. */
public class DefaultMenuAction extends BaseMenuAction {

    public DefaultMenuAction(WebTabController controller, WebViewMenuHandler handler) {
        super(controller, handler);
    }

    @Override
    void addActions(List<Integer> actions) {
        // One row, which labelOf labels with the generic copy string.
        actions.add(COPY_TEXT);
    }

    @Override
    String getTitleUrl() {
        // Null when setup got no hit result, which leaves the dialog untitled.
        return result == null ? null : result.getExtra();
    }
}
