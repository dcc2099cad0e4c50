/*
 * Builds the image menu: four image actions, titled with the image address.
 */
package menu;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;

import java.util.List;

/** Long-press menu of an image. */
public class ImageAnchorMenuAction extends BaseMenuAction {

    public ImageAnchorMenuAction(WebTabController controller, WebViewMenuHandler handler) {
        super(controller, handler);
    }

    @Override
    void addActions(List<Integer> actions) {
        // This order is the dialog order: open, save, copy address, set as wallpaper.
        actions.add(OPEN_IMAGE);
        actions.add(SAVE_IMAGE);
        actions.add(COPY_IMAGE_LINK);
        actions.add(SET_AS_WALLPAPER);
    }

    @Override
    String getTitleUrl() {
        // The address comes from the handler's static helper, which is given both the bundle and
        // the hit result.
        return WebViewMenuHandler.getImageUrl(data, result);
    }
}
