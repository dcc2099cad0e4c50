/*
 * Builds a nine-row menu for a linked image, titled with the link address rather than the image
 * address.
 */
package menu;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;

import java.util.List;

/** Long-press menu of an image that is also a link: the link's actions, then the image's. */
public class ImageMenuAction extends BaseMenuAction {

    public ImageMenuAction(WebTabController controller, WebViewMenuHandler handler) {
        super(controller, handler);
    }

    @Override
    void addActions(List<Integer> actions) {
        // The first five rows match LinkMenuAction, except that SAVE_LINK is left out.
        actions.add(OPEN_IN_NEW_TAB);
        actions.add(OPEN_IN_BACKGROUND);
        actions.add(OPEN_IN_INCOGNITO_TAB);
        actions.add(COPY_LINK);
        actions.add(SHARE_LINK);
        // The image rows follow in the same order as in ImageAnchorMenuAction.
        actions.add(OPEN_IMAGE);
        actions.add(SAVE_IMAGE);
        actions.add(COPY_IMAGE_LINK);
        actions.add(SET_AS_WALLPAPER);
    }

    @Override
    String getTitleUrl() {
        // Titled by the link, so the image address is reached only through the image actions.
        return handler.getLinkUrl(data, result);
    }
}
