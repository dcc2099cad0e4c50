/*
 * Keeps the toolbar's reader-mode icon and bar colour in step with the current tab's
 * ReaderModeController. Each method that touches the current web view first installs the shared
 * readerModeListener on it. Entering reader mode then tints the bar and highlights the icon;
 * leaving it resets the bar colour and re-checks the icon. refreshIcon asks asynchronously whether
 * the page is readable. When there is no current web view or the view is fullscreen, the icon is
 * hidden and toggling does nothing.
 */
package app.browser2;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.WebTabController;
import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.R;

import app.search.WebViewManager;
import app.utils.Logger;
import app.prefs.WebPrefs;
import reader.ReaderModeController;
import theme.ThemeManager;

public class ReaderModeIconController {
    private final MainActivity activity;
    private final AppCompatImageView iconView;
    /**
     * One listener instance is shared by all tabs, so disableReaderModeOnTabs can detach and
     * re-attach it by identity.
     */
    private final ReaderModeController.ReaderModeListener readerModeListener = new ReaderModeController.ReaderModeListener() {
        @Override
        public void onExit() {
            clearToolbarOffset();
            refreshIcon();
        }

        @Override
        public void onEnter(int color) {
            applyToolbarColor(color);
            // The highlight is applied only to an icon that is already visible, so entering reader
            // mode never reveals a hidden one.
            if (iconView.getVisibility() == View.VISIBLE) {
                setIconState(true, true);
            }
        }
    };

    /**
     * Looks the icon up in the activity's layout, so the controller must be constructed after the
     * content view is set.
     */
    public ReaderModeIconController(MainActivity activity) {
        this.activity = activity;
        this.iconView = activity.findViewById(R.id.main_icon_reader_mode);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReaderMode();
            }
        });
    }

    /**
     * Resets reader mode on every tab. For tabs other than the current one, the listener is
     * removed during resetAll so their exit callbacks do not recolour the toolbar, then put back.
     * The current tab keeps its listener, so its exit resets the bar.
     */
    private void disableReaderModeOnTabs() {
        WebTabController controller = WebViewManager.getInstance().getDelegate();
        if (controller == null) {
            return;
        }
        CustomWebView currentWebView = controller.getCurrentWebView();
        int count = controller.getTabCount();

        for (int i = 0; i < count; i++) {
            // Tabs without a web view are skipped.
            CustomWebView webView = controller.getTabAt(i).getWebView();
            if (webView != null) {
                ReaderModeController readerController = webView.getReaderModeManager();
                if (webView != currentWebView) {
                    readerController.setListener(null);
                }
                readerController.resetAll();
                if (webView != currentWebView) {
                    readerController.setListener(readerModeListener);
                }
            }
        }
        refreshIcon();
    }

    private void clearToolbarOffset() {
        activity.getPresenter().scheduleBarColorUpdate(0L);
    }

    /**
     * In night mode the page background is ignored and a fixed colour is applied instead.
     */
    public void applyToolbarColor(int bgColor) {
        int color = bgColor;
        if(ThemeManager.getInstance().loadNightMode()) {
            color = -0x1000000;
        }
        activity.getPresenter().applyBarColor(color);
    }

    public boolean isReaderModeActive() {
        CustomWebView webView = WebViewManager.getInstance().getCurrentWebViewView();
        return webView != null && webView.getReaderModeManager().isReaderModeActive();
    }

    /**
     * When readable-page detection is turned off in WebPrefs, reader mode is first switched off on
     * all tabs, then the icon is refreshed.
     */
    public void updateIcon() {
        if(!WebPrefs.getInstance().isDetectReadable()) {
            disableReaderModeOnTabs();
        }
        refreshIcon();
    }

    public void toggleReaderMode() {
        CustomWebView view = WebViewManager.getInstance().getCurrentWebViewView();
        if (view == null || WebViewManager.getInstance().isFullscreen()) {
            return;
        }
        view.getReaderModeManager().setListener(readerModeListener);
        // The target state is the opposite of the current one.
        final boolean show = !view.getReaderModeManager().isReaderModeActive();
        ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                // Only enabling refreshes the icon from this callback; disabling reports true and
                // nothing more happens here.
                if (show) {
                    refreshIcon();
                }
            }
        };
        switchReaderMode(show, callback);
    }

    /**
     * Reapplies the reader background to the bar while reader mode is on, then re-checks the icon.
     */
    public void onReaderModeRefresh() {
        CustomWebView view = WebViewManager.getInstance().getCurrentWebViewView();
        if (view != null && view.getReaderModeManager().isReaderModeActive()) {
            applyToolbarColor(view.getReaderModeManager().getBackgroundColor());
        }
        refreshIcon();
    }

    public void refreshIcon() {
        final CustomWebView view = WebViewManager.getInstance().getCurrentWebViewView();
        if (view == null || WebViewManager.getInstance().isFullscreen()) {
            if (Logger.DEBUG) {
                Log.d("ReaderMode", "refreshReaderModeIcon: home/null, hide icon");
            }
            setIconState(false, false);
            return;
        }

        view.getReaderModeManager().setListener(readerModeListener);
        // isReaderable answers asynchronously. If another tab became current meanwhile, the
        // answer is dropped so it cannot overwrite that tab's icon. Null counts as not readable.
        view.getReaderModeManager().isReaderable(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean available) {
                if (WebViewManager.getInstance().getCurrentWebViewView() != view) {
                    if (Logger.DEBUG) {
                        Log.d("ReaderMode", "refreshReaderModeIcon: not current tab, skip");
                    }
                    return;
                }
                // The icon is highlighted only when the page is readable and reader mode is
                // already on.
                boolean show = available != null && available;
                boolean active = show && view.getReaderModeManager().isReaderModeActive();
                setIconState(show, active);
            }
        });
    }

    /**
     * A hidden icon uses GONE, so it takes no toolbar space. The tint is set even when hidden, so
     * the colour is right when the icon reappears.
     */
    public void setIconState(boolean show, boolean enabled) {
        if (Logger.DEBUG) {
            Log.d("ReaderMode", "setReaderModeIcon show=" + show + " highlighted=" + enabled);
        }
        if(show) {
            iconView.setVisibility(View.VISIBLE);
        }else {
            iconView.setVisibility(View.GONE);
        }

        updateIconTint(enabled);
    }

    /**
     * Uses the accent colour when highlighted; otherwise white in night mode and grey in day mode.
     */
    private void updateIconTint(boolean enabled) {
        int color;
        if(enabled) {
            color = ThemeManager.getInstance().getAccentColor();
        }else {
            if(ThemeManager.getInstance().loadNightMode()) {
                color = Color.WHITE;
            }else {
                color = Color.parseColor("#999999");
            }
        }

        iconView.setColorFilter(color);
    }

    /**
     * The callback is answered with false when there is no usable web view, and with true right
     * after disabling. When enabling, it is handed to enableReaderMode.
     */
    public void switchReaderMode(boolean enable, ValueCallback<Boolean> callback) {
        CustomWebView view = WebViewManager.getInstance().getCurrentWebViewView();
        if (view == null || WebViewManager.getInstance().isFullscreen()) {
            if (callback != null) {
                callback.onReceiveValue(false);
            }
            return;
        }

        view.getReaderModeManager().setListener(readerModeListener);
        if (enable) {
            view.getReaderModeManager().enableReaderMode(callback);
            return;
        }
        view.getReaderModeManager().disableReaderMode();
        if (callback != null) {
            callback.onReceiveValue(true);
        }
    }
}
