package app.browser2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import app.utils.DimensionUtils;
import config.AppConfigHolder;
import app.search.WebViewManager;
import app.prefs.WebPrefs;

/**
 * Turns a mostly horizontal fling into a browser-panel action when the side-slip preference is on;
 * the default comes from the app config. A fling counts when horizontal travel exceeds vertical
 * and both horizontal distance and speed exceed 100. It acts only when there is no current web
 * view or the page is overscrolled. Leftward travel calls WebViewManager.onResume, rightward calls
 * onPause, and then the panel is hidden.
 */
public class SideSlipGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int screenWidth;
    private int edgeThreshold;
    private final MainActivity activity;

    public SideSlipGestureListener(MainActivity activity) {
        this.screenWidth = DimensionUtils.getScreenWidth(activity);
        edgeThreshold = (int) (this.screenWidth / 15f);
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!WebPrefs.getInstance().getBoolean("prisario_side_slip_back_forward", AppConfigHolder.getInstance().getConfig().sideSlipBackForward)) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // For example, a start x of 500 and an end x of 300 give offsetX -200, a leftward fling.
        float offsetY = e2.getY() - e1.getY();
        float offsetX = e2.getX() - e1.getX();

        if (Math.abs(offsetX) > Math.abs(offsetY)
                && Math.abs(offsetX) > 100 && Math.abs(velocityX) > 100) {
            CustomWebView webView = WebViewManager.getInstance().getCurrentWebViewView();
            if (webView == null || webView.isOverscrolled()) {
                if (offsetX < 0) {
                    WebViewManager.getInstance().onResume();
                } else {
                    WebViewManager.getInstance().onPause();
                }
                activity.hideBrowserPanel();
            }
        }
        // Always returns the superclass value, so this listener never consumes the fling itself.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
