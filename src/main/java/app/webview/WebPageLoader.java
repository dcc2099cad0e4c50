/*
 * Holds back loadUrl calls until finish, keeping only the latest requested URL. The first load
 * call marks the loader as in progress and calls onFirstLoad on the web view; if that URL is the
 * home page asset, no task is stored. finish moves to the end state and runs the stored task, if
 * any.
 */
package app.webview;

import callback.ParamCallback;

import com.android.webviewlib.CustomWebView;

/**
 * 页面加载管理器
 * <p>
 * 页面加载完成前，推迟加载 loadUrl()
 */

public class WebPageLoader {
    private static final int STATE_INIT = 0;
    private static final int STATE_DOING = 1;
    private static final int STATE_END = 2;

    private int state = STATE_INIT;

    private ParamCallback<CustomWebView, String> pendingTask;

    // 为避免在数据未加载完成前，多次调用 webView.loadUrl() 方法，这里进行加载合并
    public void load(CustomWebView webView, String url) {
        if (state == STATE_INIT) {
            state = STATE_DOING;
            webView.onFirstLoad();

            // 首次加载首页时不创建加载任务
            if ("file:///android_asset/home/home_page.html".equals(url)) {
                return;
            }
        }

        // 更新加载任务
        pendingTask = new ParamCallback<CustomWebView, String>(webView, url) {
            @Override
            public void execute(CustomWebView webView, String url) {
                webView.loadUrl(url);
            }
        };
    }

    public boolean hasPendingTask() {
        return pendingTask != null;
    }

    /**
     * Runs at most once: the end state turns later calls into no-ops, and the task is cleared
     * after running.
     */
    public void finish() {
        if (state != STATE_END) {
            state = STATE_END;

            if (pendingTask != null) {
                pendingTask.run();
            }

            pendingTask = null;
        }
    }

    public boolean isFinished() {
        return state == STATE_END;
    }
}
