package webclient;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.webviewlib.WebViewMenuHandler;
import com.prisario.browser.activity.MainActivity;

/**
 * Hears the actions chosen in a page's long-press menu (open in a new or background tab, save,
 * copy ...) after they ran; the main screen then shows the new tab count, since several of them
 * open tabs.
 */
public class DownloadInterceptor implements WebViewMenuHandler.ContextMenuListener {
    private final MainActivity activity;

    public DownloadInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuAction(int action, String url, Bundle data, WebView.HitTestResult hitTestResult) {
        if (!activity.isFinishing()) {
            activity.getPresenter().onTabCountChanged(-1);
        }
    }
}
