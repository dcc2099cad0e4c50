/*
 * Base DialogFragment that turns a set of overridable hooks into window settings, theme handling
 * and a content background. onAttach stores the host activity and its initial night mode. onCreate
 * fixes the style, makes the dialog cancelable and registers with ThemeManager.
 * onGetLayoutInflater applies system bar and immersive flags. onViewCreated runs onLayoutReady and
 * paints the background. onStart copies gravity, size, dim, soft input and animation into the
 * window attributes. A configuration change that flips night mode resizes the window and calls
 * onThemeChanged, while a ThemeManager refresh dismisses the dialog. The host context must be a
 * BaseActivity, or the cast in onAttach fails.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.ijoysoftlib.base.BaseActivity;

import app.utils.DimensionUtils;
import app.utils.IntBoolUtil;
import app.utils.ViewUtils;
import app.utils.WindowUtils;

import org.easyweb.browser.R;

import theme.ThemeManager;

/**
 * 所有 DialogFragment 的公共基类。
 *
 * <p>封装窗口属性、主题刷新、内容 View 背景等通用逻辑，具体弹窗只需覆盖几个 hook 方法即可。
 */
public abstract class BaseDialogFragment extends DialogFragment implements ThemeManager.Refreshable {

    /** 当前绑定的 Activity */
    protected BaseActivity activity;

    @Override
    public int getTheme() {
        // DialogFragment builds the dialog with this theme, so the translucent style replaces the
        // one given to setStyle in onCreate whenever a subclass opts in.
        if (useTranslucentTheme()) {
            return R.style.DialogTranslucentNavigationTheme;
        }
        return super.getTheme();
    }
    protected boolean viewAttached = true;
    /** 缓存当前是否为暗黑模式 */
    protected boolean darkMode;

    // ── 生命周期 ──

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the host is not a BaseActivity; several hooks read this
        // field, so they must not run before attach.
        activity = (BaseActivity) context;
        super.onAttach(context);
        // Baseline that onConfigurationChanged compares against to detect a night-mode flip.
        darkMode = DimensionUtils.isNightMode(activity.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        boolean nightMode = DimensionUtils.isNightMode(config);
        // Only a night-mode flip does anything here; other configuration changes, such as
        // rotation, leave the window size as set in onStart.
        if (darkMode != nightMode) {
            darkMode = nightMode;
            if (getDialog() != null) {
                Dialog dlg = getDialog();
                Window window = dlg.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    if (lp != null) {
                        lp.width = getWidth(config);
                        lp.height = getHeight(config);
                        window.setAttributes(lp);
                    }
                }
            }
            // Runs after darkMode and the window size are updated, so overrides see the new mode.
            onThemeChanged(nightMode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title; this theme is what super.getTheme returns when
        // useTranslucentTheme is false.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        // Every dialog starts cancelable; subclasses change this by calling setCancelable later.
        setCancelable(true);
        viewAttached = false;
        // While registered, any ThemeManager refresh reaches refresh and dismisses the dialog;
        // removal happens in onDestroyView.
        ThemeManager.getInstance().addRefreshable(this);
    }

    @Override
    public void onDestroyView() {
        viewAttached = true;
        ThemeManager.getInstance().removeRefreshable(this);
        super.onDestroyView();
    }

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after DialogFragment's own dismiss handling, only when a listener is set.
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // By this point super has created the dialog, so system bar and immersive flags are set
        // before the content view is inflated.
        applyWindowStyle();
        return inflater;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    // Done in onStart, after the dialog window exists, so the size and gravity
                    // hooks are read again each time the fragment starts.
                    applyLayoutParams(lp);
                    window.setAttributes(lp);
                }
                // applyWindowFlags sets FLAG_NOT_FOCUSABLE in immersive mode; it is cleared again
                // here once the attributes are set.
                if (isImmersive()) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // Transparent window background, so only the drawable set by applyBackground is
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewAttached = false;
        // onLayoutReady runs before the background is applied; the background goes on whichever
        // view resolveContentView picks.
        onLayoutReady();
        View content = resolveContentView(view);
        applyBackground(content);
        super.onViewCreated(view, savedInstanceState);
    }

    // ── 主题刷新 ──

    @Override
    public void refresh() {
        // A theme refresh closes an added dialog instead of restyling it; restyling in place
        // happens only through onThemeChanged on a night-mode flip.
        if (isAdded()) dismissAllowingStateLoss();
    }

    // ── 窗口属性 ──

    public int getWindowFlags() {
        return 0;
    }

    public boolean isLightStatusBar() {
        return IntBoolUtil.isLight(getWindowFlags());
    }

    protected int getSoftInputMode() {
        // Sentinel value: applyLayoutParams writes softInputMode only when the result is not -1.
        return -1; // -1 = 不改变
    }

    /** 沉浸模式：跟随宿主 Activity 的状态 */
    public boolean isImmersive() {
        // Reads the activity field, so it needs onAttach to have run.
        return activity.isFullScreen();
    }

    protected int getNavBarFlags() {
        return 0;
    }

    protected boolean isNavBarLight() {
        return IntBoolUtil.isLight(getNavBarFlags());
    }

    /** 状态栏是否铺满占位（edge-to-edge） */
    public boolean isEdgeToEdge() {
        return false;
    }

    /**
     * 是否使用半透明 Dialog 主题。
     *
     * <p>默认 false。返回 true 后使用 {@code R.style.DialogTranslucentNavigationTheme}，并设置系统栏样式。
     */
    protected boolean useTranslucentTheme() {
        return false;
    }

    protected float getDimAmount() {
        // Copied into the window's dimAmount in onStart.
        return 0.5f;
    }

    protected int getWidth(Configuration config) {
        // Non-sheet dialogs take the width DimensionUtils returns for 0.9f of the activity.
        return isBottomSheet()
                ? WindowManager.LayoutParams.MATCH_PARENT
                : DimensionUtils.getScreenWidthPercent(activity, 0.9f);
    }

    protected int getHeight(Configuration config) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 是否 BottomSheet 弹窗。默认 false。
     *
     * <p>子类覆盖为 true 后，{@link #getGravity()}/{@link #getWidth(Configuration)}/
     * {@link #getBackgroundDrawable()} 自动切换为 BottomSheet 默认值。
     * 也可以单独覆盖这些方法来定制。
     */
    protected boolean isBottomSheet() {
        return false;
    }

    /**
     * 是否允许点击对话框外部关闭。默认 true。
     *
     * <p>子类可通过覆盖此方法来阻止外部点击关闭对话框。
     */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * 决定需要设置背景的内容 View。
     *
     * <p>默认返回传入的 View。
     *
     * @param inflated onViewCreated 收到的 View
     */
    protected View resolveContentView(View inflated) {
        return inflated;
    }

    /** 动画资源 ID，默认对话框动画。子类可覆盖以指定不同动画。 */
    protected int getWindowAnimations() {
        return R.style.DialogAnim;
    }

    public void applyWindowStyle() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        applyWindowFlags(dialog, window);
    }

    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        lp.gravity = getGravity();
        Configuration config = activity.getResources().getConfiguration();
        lp.width = getWidth(config);
        lp.height = getHeight(config);
        lp.horizontalMargin = 0f;
        lp.dimAmount = getDimAmount();
        int softInput = getSoftInputMode();
        // Keeps the window's existing soft input mode when the hook returns -1.
        if (softInput != -1) lp.softInputMode = softInput;
        lp.windowAnimations = getWindowAnimations();
    }

    protected int getGravity() {
        // Bottom sheets sit at the bottom; other dialogs are centered.
        return isBottomSheet() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    /**
     * 布局准备好后调用，主题变化时重新触发。
     *
     * <p>默认空实现。子类可覆盖以在此处初始化主题色等。
     */
    protected void onLayoutReady() {}

    /** 给内容 View 设置适配深浅色的背景。 */
    protected void applyBackground(View content) {
        ViewUtils.setBackground(content, getBackgroundDrawable());
    }

    protected Drawable getBackgroundDrawable() {
        if (isBottomSheet()) {
            // The night or day drawable is chosen from ThemeManager's stored mode at call time;
            // bottom sheets and popups use separate drawable pairs.
            return ContextCompat.getDrawable(activity,
                    ThemeManager.getInstance().loadNightMode()
                            ? R.drawable.main_menu_dialog_bg_night
                            : R.drawable.main_menu_dialog_bg_day);
        }
        return ContextCompat.getDrawable(activity,
                ThemeManager.getInstance().loadNightMode()
                        ? R.drawable.popup_window_bg_night
                        : R.drawable.popup_window_bg_day);
    }

    protected void applyWindowFlags(Dialog dialog, Window window) {
        // System bar colors and icon styles are set only for translucent-theme dialogs.
        if (useTranslucentTheme()) {
            WindowUtils.applySystemBars(
                    window,
                    isNavBarLight(),
                    getNavBarFlags(),
                    isEdgeToEdge(),
                    isLightStatusBar(),
                    getWindowFlags());
        }
        if (isImmersive()) {
            // Immersive mode hides the navigation bar in sticky mode and makes the window not
            // focusable; onStart clears that flag later.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Once the manager has saved state, committing the show transaction would fail, so the
        // call is dropped without showing anything.
        if (!manager.isStateSaved()) super.show(manager, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        if (!manager.isStateSaved()) super.showNow(manager, tag);
    }

    protected void onThemeChanged(boolean nightMode) {
        // The default re-runs onLayoutReady so theme-dependent colors are applied again;
        // BaseBottomSheetDialog adds behavior setup on top.
        onLayoutReady();
    }
}
