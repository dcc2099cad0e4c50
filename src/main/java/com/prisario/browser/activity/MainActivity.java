/*
 * Hosts the main browser screen and forwards nearly all lifecycle, input, permission, theme and
 * configuration callbacks to a MainScreenController that is created on first use. Tab and WebView
 * state lives in the WebViewManager singleton, which is saved and restored with the instance
 * state, stopped on stop and freed on low memory. interceptCreate closes the activity for one
 * specific incoming intent and otherwise hands the intent to AppManager. initData then records a
 * restore when a saved state exists and builds the views through the controller. onComplete either
 * starts picture-in-picture for the current page or offers a dialog that leads to the
 * picture-in-picture settings.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import androidx.core.view.WindowInsetsCompat;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.util.BridgeFullReceiver;

import dialog.ConfirmDialog;

import app.browser2.BrowserUtils2;
import app.browser2.MainScreenController;

import app.dialog.DownloadFinishWindow;

import app.files.PictureInPictureUtil;

import app.search.TabStateListener;
import app.search.WebViewManager;

import app.utils.ActivityLifecycleMonitor;

import app.webview.Completion;

import manager.AppManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.easyweb.browser.R;

import task.TaskHelper;

public class MainActivity extends WebBaseActivity implements Completion {

    /**
     * Stays null until getPresenter first runs. updateInsets and dispatchTouchEvent read the field
     * directly and skip the call while it is null, so they never force creation.
     */
    private MainScreenController presenter;

    @Override
    public void updateInsets(WindowInsetsCompat insets) {
        super.updateInsets(insets);
        // Copies the field to a local so that the null check and the call see the same reference.
        MainScreenController controller = presenter;
        if (controller != null) {
            controller.onApplyWindowInsets(insets);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The flags are set only when the monitor is not already finishing. With a saved state
        // present, the monitor is marked as finishing and AppManager records that the app was
        // restored.
        if (!ActivityLifecycleMonitor.getInstance().isFinishing()) {
            if (savedInstanceState != null) {
                ActivityLifecycleMonitor.getInstance().setFinishing(true);
                AppManager.setRestored(getApplicationContext(), true);
            }
        }

        // Runs with or without a saved state. If no controller exists yet, this creates it.
        getPresenter().initViews(savedInstanceState);
    }

    @Override
    protected boolean isNavigationBarHidden() {
        // Tells the base class that the navigation bar is hidden on this screen.
        return true;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // The toolbar follows full-screen: true hides it and false shows it again.
        getPresenter().setToolbarHidden(fullScreen);
    }

    @Override
    public void applySystemBars() {
        // Does not call super; the controller's applyTheme does all the system-bar styling for
        // this screen.
        getPresenter().applyTheme();
    }

    public void hideBrowserPanel(){
        getPresenter().dismissMenuPopup();
    }

    /**
     * Creates the controller on the first call and returns that same instance afterwards. Every
     * forwarding method below goes through here, so whichever runs first creates it.
     */
    public MainScreenController getPresenter() {
        if (presenter == null) {
            presenter = new MainScreenController(this);
        }
        return presenter;
    }

    public TabStateListener getHomePageLoader() {
        return getPresenter().getHomePage();
    }

    public boolean isMultiWindowActive() {
        // Returns WebViewManager's full-screen state.
        return WebViewManager.getInstance().isFullscreen();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller only observes touches. The event always continues to normal dispatch, and
        // the controller's result cannot consume it.
        if (presenter != null) {
            presenter.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadHomePageData() {
        // Queues the home-page load as a named task and passes true for serial.
        runTask(new TaskHelper.NamedTask("LoadHomepageData") {
            @Override
            public void run() {
                MainActivity.this.getHomePageLoader().loadData();
            }
        }, true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        getPresenter().onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        getPresenter().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        getPresenter().applyTheme();
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {

            // A launch whose data string equals this exact URI and that carries a non-empty extra
            // keyed by this app's package name is finished at once. Returning true reports
            // creation as intercepted.
            if ("http://www.vendor.example".equals(intent.getDataString())
                    && !TextUtils.isEmpty(intent.getStringExtra(this.getPackageName()))) {
                finish();
                return true;
            }
        }
        // For every other launch, AppManager sees the intent before the base class decides.
        AppManager.handleIntent(getIntent());
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void onComplete() {
        // Picture-in-picture needs API 24. Below that, onComplete does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (PictureInPictureUtil.isPictureInPictureAllowed(this)) {
                CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebViewView();
                if (currentWebView != null) {
                    // Runs the query script in the current page and uses its result string. On API
                    // 26 and later, the string becomes PiP parameters; on API 24 and 25, the
                    // parameterless call is used. With no current WebView, nothing happens.
                    currentWebView.runScriptWithCallback(PictureInPictureUtil.getQueryScript(this), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                enterPictureInPictureMode(BridgeFullReceiver.createPipParams(MainActivity.this, value));
                            } else {
                                enterPictureInPictureMode();
                            }
                        }
                    });
                }
            } else {
                // When picture-in-picture is not allowed, this dialog explains background
                // playback. Its positive button opens the picture-in-picture settings.
                ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(this);
                builder.title = getString(R.string.background_playback);
                builder.message = getString(R.string.background_playback_dialog_describe);
                builder.negativeText = getString(R.string.cancel);
                builder.positiveText = getString(R.string.setting);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PictureInPictureUtil.openPictureInPictureSettings(MainActivity.this);
                    }
                };
                ConfirmDialog.show(this, builder);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPresenter().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the controller. super is not called, so the activity
        // only closes if the controller closes it.
        getPresenter().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getPresenter().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the base class destroys the activity.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the key first. Only keys it does not consume reach the default
        // handling.
        if (getPresenter().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WebViewManager.getInstance().freeWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getPresenter().handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPauseMain();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Reads the field directly rather than through getPresenter.
        presenter.setFullScreenState(isInPictureInPictureMode);
        // When picture-in-picture ends and the lifecycle monitor counts no started activities, the
        // page is queried again. Once it answers, WeakCallback runs the restore script.
        if (!isInPictureInPictureMode && ActivityLifecycleMonitor.getInstance().getStartedCount() == 0) {
            CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebViewView();
            if (currentWebView != null) {
                currentWebView.runScriptWithCallback(PictureInPictureUtil.getQueryScript(this), new WeakCallback(currentWebView));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // WebViewManager restores its tab state from the same bundle that onSaveInstanceState
        // filled.
        WebViewManager.getInstance().restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResumeMain();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WebViewManager.getInstance().saveState(outState);
    }

    @Override
    protected void onStop() {
        // Page loading stops only when the activity stops without finishing.
        if (!isFinishing()) {
            WebViewManager.getInstance().stopLoading();
        }
        super.onStop();
    }

    @Override
    protected void onWindowStateChanged(boolean detach) {
        super.onWindowStateChanged(detach);
        DownloadFinishWindow.refreshIfVisible();
    }

    @Override
    public void runTask(TaskHelper.NamedTask task, boolean serial) {
        super.runTask(task, serial);
    }

    /**
     * Holds the WebView through a weak reference so that a pending script result does not keep it
     * alive. If the view has been collected by the time the result arrives, the restore script is
     * skipped. The result value itself is ignored.
     */
    private static class WeakCallback implements ValueCallback<String> {
        private final WeakReference<CustomWebView> viewRef;

        public WeakCallback(CustomWebView webView) {
            this.viewRef = new WeakReference<>(webView);
        }

        @Override
        public void onReceiveValue(String value) {
            CustomWebView view = viewRef.get();
            if (view != null) {
                view.runScript(PictureInPictureUtil.getRestoreScript(view.getContext()));
            }
        }
    }
}
