/*
 * Floating panel, added straight to the WindowManager, that announces a finished download and
 * offers to open it. At most one panel is tracked at a time, through a weak static reference:
 * showWithTimeout first removes the current one, then builds a new one, and the caller then calls
 * addView to put it on screen. addView starts a timer whose message removes the current panel, and
 * both buttons remove the panel and cancel that timer. refreshIfVisible rebuilds the layout of a
 * panel already on screen, for example after the screen width changes.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.browser2.BrowserUtils2;
import app.browser2.FileOpenHelper;
import model.DownloadInfo;
import app.utils.ActivityLifecycleMonitor;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;

import theme.ThemeManager;

import java.lang.ref.WeakReference;

import org.easyweb.browser.R;

public class DownloadFinishWindow implements View.OnClickListener {
    /**
     * Weak, so this static field alone does not keep a panel alive. While the panel is attached,
     * its views hold the window as their click listener.
     */
    private static WeakReference<DownloadFinishWindow> instanceRef;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private View rootView;
    private TextView titleView;
    private AppCompatImageView iconView;
    private TextView nameView;
    private TextView openView;
    /**
     * Set to null once a button is pressed or the panel is dismissed, so code that touches it
     * later checks for null.
     */
    private TimeoutHandler handler;
    private boolean visible = false;
    private DownloadInfo downloadInfo = null;
    private boolean nightMode;
    private long timeoutMillis;
    private String fileName = null;

    private DownloadFinishWindow(Context context) {
        // Prefers the current top activity, so the sub-window can attach to an activity window,
        // and falls back to the given context.
        this.context = ActivityLifecycleMonitor.getInstance().getTopActivity();
        if (this.context == null) {
            this.context = context;
        }
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new TimeoutHandler();
        initLayoutParams();
        initView();
    }

    private void initLayoutParams() {
        int windowWidth = DimensionUtils.getScreenWidth(context);
        // Width is the screen width less 20dp and height is 156dp. Example: a 1080px screen at
        // density 3 gives 1080 - 60 = 1020px by 468px.
        layoutParams = new WindowManager.LayoutParams(windowWidth - DensityUtils.dp2px(context, 20f), DensityUtils.dp2px(context, 156f), 0, 0, PixelFormat.TRANSPARENT);
        // Touches outside the panel reach the windows behind it, and the panel does not take key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.x = 0;
        // Gravity is BOTTOM, so y lifts the panel 56dp above the bottom edge.
        layoutParams.y = DensityUtils.dp2px(context, 56f);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.window_download_finish, null);
        titleView = rootView.findViewById(R.id.title);
        iconView = rootView.findViewById(R.id.icon);
        nameView = rootView.findViewById(R.id.name);
        openView = rootView.findViewById(R.id.open);
        openView.setOnClickListener(this);
        BrowserUtils2.applyWhiteTextStyle(openView);
        TextView cancelView = rootView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        BrowserUtils2.applyTextStyle(cancelView);
        ThemeManager.getInstance().applyTo(rootView);
    }

    private boolean isVisible() {
        return visible;
    }

    public static DownloadFinishWindow show(Context context, DownloadInfo downloadInfo, boolean nightMode) {
        // Default timeout of 8000 ms.
        return showWithTimeout(context, downloadInfo, nightMode, 8000L);
    }

    public static DownloadFinishWindow showWithTimeout(Context context, DownloadInfo downloadInfo, boolean nightMode,
                                                       long timeoutMillis) {
        // Removes the previous panel and cancels its timer first, so two panels are never both
        // tracked.
        dismissCurrent();
        DownloadFinishWindow window = new DownloadFinishWindow(context);
        instanceRef = new WeakReference<>(window);
        window.downloadInfo = downloadInfo;
        window.nightMode = nightMode;
        window.setTimeoutMillis(timeoutMillis);
        // The panel is not yet on screen; the caller must call addView.
        return window;
    }

    private void openDownload(DownloadInfo info) {
        // The activity path is used whenever the chosen context is an activity, which is usually
        // the top activity picked in the constructor.
        if (context instanceof Activity) {
            FileOpenHelper.openDownloadedFile((Activity) context, info);
        } else {
            FileOpenHelper.tryOpenFile(context, info);
        }
    }

    public static void refreshIfVisible() {
        if (instanceRef == null || instanceRef.get() == null) {
            return;
        }
        DownloadFinishWindow window = instanceRef.get();
        if (window == null || !window.isVisible()) {
            return;
        }
        // Removal, timer cancellation and recomputed parameters come before re-adding, because
        // addView throws if the view is still attached. Re-adding also restarts the full timeout.
        window.removeView();
        if (window.handler != null) {
            window.handler.removeMessages(0);
        }
        window.initLayoutParams();
        window.addView();
    }

    private void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void addView() {
        if (windowManager != null && rootView != null) {
            visible = true;
            rootView.setBackgroundResource(nightMode ? R.drawable.window_download_finish_bg_night :
                    R.drawable.window_download_finish_bg_day);
            // The title colour follows the theme manager's night mode, while the background and
            // icon follow the nightMode flag given to showWithTimeout.
            titleView.setTextColor(ThemeManager.getInstance().loadNightMode() ? 0xffffffff : 0xff000000);
            iconView.setImageResource(nightMode ? R.drawable.ic_download_file_night : R.drawable.ic_download_file_day);
            if (downloadInfo != null) {
                nameView.setText(downloadInfo.fileName);
            }
            // A non-empty fileName takes precedence over the name from downloadInfo.
            if (!TextUtils.isEmpty(fileName)) {
                nameView.setText(fileName);
            }
            // WindowManager.addView throws if rootView is already attached, so call this only
            // while the window is not showing.
            // Without an activity window to attach to, the sub-window is refused and is not shown.
            try {
                windowManager.addView(rootView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                visible = false;
                return;
            }
            // Message 0 is the timeout; TimeoutHandler turns it into dismissCurrent after
            // timeoutMillis.
            handler.sendEmptyMessageDelayed(0, timeoutMillis);
        }
    }

    private void removeView() {
        if (windowManager != null && rootView != null) {
            visible = false;
            try {
                // Failures to remove, such as a view that is not attached, are ignored, and
                // visible is already false.
                windowManager.removeViewImmediate(rootView);
                Logger.log("DevLog", "DownloadFinishWindow Remove");
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open) {
            // Removal comes first, so the panel is gone before the file is opened.
            removeView();
            if (downloadInfo != null) {
                openDownload(downloadInfo);
            }
            // Cancels the pending timeout so it cannot later dismiss a newer panel held in
            // instanceRef.
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        } else if (id == R.id.cancel) {
            removeView();
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }
    }

    /**
     * Acts on whichever panel instanceRef points to. Pending timer messages are dropped and the
     * handler is nulled, even when the panel was never shown.
     */
    private static void dismissCurrent() {
        if (instanceRef == null) {
            return;
        }
        DownloadFinishWindow window = instanceRef.get();
        if (window == null) {
            return;
        }
        if (window.isVisible()) {
            window.removeView();
        }
        if (window.handler != null) {
            window.handler.removeMessages(0);
            window.handler = null;
        }
    }

    static void onTimeout() {
        dismissCurrent();
    }

    /**
     * Static, so a queued message holds no reference to a panel. The timeout reaches the current
     * panel only through instanceRef. Handler() binds to the looper of the thread that built the
     * panel.
     */
    private static class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DownloadFinishWindow.onTimeout();
            }
        }
    }
}
