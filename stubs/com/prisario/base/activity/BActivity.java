// Stands in for the maker's activity base library (com.prisario.base.activity.BActivity): the
// create sequence and the hooks its subclasses override, written from what they call.
package com.prisario.base.activity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.prisario.adv.AppOpenHelper;

import java.util.ArrayList;
import java.util.List;

import task.TaskHelper;

/**
 * Base activity. onCreate runs, in this order: attachApplication, onPreCreate, interceptCreate,
 * beforeSetContentView (each of the three may return true to stop the rest), the content view
 * from getLayoutId, setupRootView, onInitData, bindView, onViewCreated and onCreated.
 */
public abstract class BActivity extends AppCompatActivity {

    /** The root view of the layout from getLayoutId, or null when the activity sets none. */
    protected View rootLayout;
    /** Keeps the app-open ad state of this screen. */
    protected final AppOpenHelper appOpenHelper = new AppOpenHelper();
    private boolean swipeBackEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The screen is in landscape (set in onCreate, kept up to date in onConfigurationChanged). */
    protected boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        swipeBackEnabled = isSwipeBackEnabled();
        attachApplication(getApplication());
        if (onPreCreate(savedInstanceState)) {
            return;
        }
        if (interceptCreate(savedInstanceState)) {
            return;
        }
        if (beforeSetContentView(savedInstanceState)) {
            return;
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            ViewGroup content = findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                rootLayout = content.getChildAt(0);
            }
        }
        setupRootView();
        if (onInitData(savedInstanceState)) {
            return;
        }
        bindView(rootLayout, savedInstanceState);
        onViewCreated(savedInstanceState);
        onCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called once the activity has its application, before anything else of the create sequence.
     */
    public void attachApplication(Application application) {
    }

    /**
     * First hook of onCreate. Return true when the activity has handled its start itself (it
     * redirected or finished); nothing else of the create sequence runs then.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Return true to stop creation before the content view is set.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Last hook before the content view is set. Return true to stop creation.
     */
    protected boolean beforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    /**
     * The layout to set as content view; 0 sets none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called after the content view is set; rootLayout is its root view.
     */
    protected void setupRootView() {
        if (rootLayout != null) {
            rootLayout.post(this::onPostLayout);
        }
    }

    /**
     * Called before bindView. Return true to skip binding the views.
     */
    protected boolean onInitData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Binds the views of the content view.
     */
    protected void bindView(View view, Bundle savedInstanceState) {
    }

    /**
     * Called after bindView.
     */
    protected void onViewCreated(Bundle savedInstanceState) {
    }

    /**
     * Last step of onCreate.
     */
    protected void onCreated(Bundle savedInstanceState) {
    }

    /**
     * Called after the root view's first layout pass.
     */
    public void onPostLayout() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        appOpenHelper.onResume(allowAppOpenAdShown());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowStateChanged(false);
    }

    @Override
    public void onDetachedFromWindow() {
        onWindowStateChanged(true);
        super.onDetachedFromWindow();
    }

    /**
     * Called when the activity window is attached (detach false) or detached (detach true).
     */
    protected void onWindowStateChanged(boolean detach) {
    }

    /**
     * Whether the screen lays out over the whole display, system bars included.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Whether a full-screen ad may be shown over this screen.
     */
    protected boolean isFullScreenAllowed() {
        return true;
    }

    /**
     * Whether the app-open ad may show when this screen resumes.
     */
    public boolean allowAppOpenAdShown() {
        return isFullScreenAllowed();
    }

    public void setTopBarVisibility(int visibility) {
    }

    /**
     * Asks the root view for the window insets again, so its padding follows the system bars.
     */
    public void updateContentInsets() {
        if (rootLayout != null) {
            rootLayout.requestApplyInsets();
        }
    }

    /** Whether the content is laid out behind a translucent status bar. */
    public boolean isTranslucent() {
        int flags = getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /** Whether the navigation bar is shown (not hidden by the system UI flags). */
    public boolean isNavBarVisible() {
        return (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /** Replaces the decor view's system UI flags. */
    public void setSystemUiFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /** The fragment manager that dialog fragments of this screen are shown with. */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Marks that the screen leaves for the system settings, so that coming back is not taken for
     * a return to the app (no app-open ad).
     */
    public void setOpeningSettings(boolean opening) {
        appOpenHelper.setIgnoreOnce(opening);
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Turns the swipe-back gesture on or off for this screen (the stand-in has no gesture).
     */
    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    /**
     * Called when the app theme changes; refreshes the screen's views.
     */
    public void onThemeChanged() {
        refreshUI();
    }

    /**
     * Restyles the views after a theme change.
     */
    public void refreshUI() {
    }

    // Ad placements of the screen. No ad is shown, so they only answer.

    public boolean isStatusBarSupported() {
        return false;
    }

    public boolean isNavigationBarSupported() {
        return false;
    }

    public boolean isSystemBarsTinted() {
        return false;
    }

    public boolean isNavigationBarTinted() {
        return false;
    }

    public boolean isDeviceStateAllowed() {
        return false;
    }

    public boolean isDeviceStateEnabled() {
        return false;
    }

    public boolean canProceed() {
        return false;
    }

    /**
     * Runs the task off the main thread: serial tasks one after another on one thread, the
     * others in parallel.
     */
    public void runTask(TaskHelper.NamedTask task, boolean serial) {
        TaskHelper.execute(task, serial);
    }

    /**
     * Runs the task on the main thread after the current step of creation: with afterLayout once
     * the window's views have been laid out (they then have their sizes), else as the next message.
     * Nothing runs once the activity is finishing.
     */
    public void runWhenReady(Runnable task, boolean afterLayout) {
        Runnable guarded = () -> {
            if (!isFinishing() && !isDestroyed()) {
                task.run();
            }
        };
        if (afterLayout) {
            getWindow().getDecorView().post(guarded);
        } else {
            mainHandler.post(guarded);
        }
    }

    /**
     * Runs loadInBackground(null) off the main thread, then onLoadFinished on the main thread.
     */
    protected void startLoad() {
        startLoad(null);
    }

    protected void startLoad(final Object request) {
        TaskHelper.execute(new TaskHelper.NamedTask("BActivity.load") {
            @Override
            public void run() {
                final Object result = loadInBackground(request);
                mainHandler.post(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        onLoadFinished(request, result);
                    }
                });
            }
        }, false);
    }

    protected Object loadInBackground(Object request) {
        return null;
    }

    protected void onLoadFinished(Object request, Object result) {
    }

    /**
     * Splits the result into the granted and the denied permissions and reports each non-empty
     * part.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionDenied(requestCode, denied);
        }
    }

    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    public void onPermissionDenied(int requestCode, List<String> perms) {
    }
}
