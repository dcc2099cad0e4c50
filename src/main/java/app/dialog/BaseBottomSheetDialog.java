/*
 * Builds a bottom-sheet dialog on top of BaseDialogFragment. onCreateView inflates a root
 * FrameLayout that holds a coordinator and a sheet, attaches a BottomSheetBehavior to the sheet,
 * and places the view from createSheetContent at the bottom of the sheet. The window is made full
 * width and full height, so the sheet lays itself out inside it over an outside-touch area. Hiding
 * the sheet goes through sheetCallback to dismissSheet, which ends in dismissAllowingStateLoss.
 * The behavior field is null until onCreateView runs, so the theme, cancelable and configuration
 * hooks check it before use, and onDestroyView removes the callback again.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.music.view.square.CornerFrameLayout;

import app.utils.DimensionUtils;

import theme.ThemeManager;

import org.easyweb.browser.R;

/**
 * BottomSheet 式对话框基类。
 *
 * <p>在 BaseDialogFragment 之上封装 BottomSheetBehavior + 拖拽 + 圆角 + 点击外部关闭。
 * 子类实现 createSheetContent 提供 sheet 内的内容。
 */
public class BaseBottomSheetDialog extends BaseDialogFragment {

    /**
     * Created in onCreateView and null before it runs; resolveContentView hands sheetLayout to the
     * base class, which paints its background on it.
     */
    protected FrameLayout rootLayout;
    protected CoordinatorLayout coordinatorLayout;
    protected CornerFrameLayout sheetLayout;
    protected BottomSheetBehavior<FrameLayout> sheetBehavior;
    protected View contentView;

    /**
     * Consumes every touch on the outside area, returning true even when it does not dismiss.
     * Dismissal needs all three: cancelable, resumed, and canceled-on-touch-outside. It uses the
     * state-loss variant so it can run after state is saved.
     */
    private boolean onOutsideTouch(View v, MotionEvent event) {
        if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    // ── BaseDialogFragment 差异覆盖 ──

    @Override
    protected final boolean isBottomSheet() {
        // Final, so subclasses stay in bottom-sheet mode; in the base class this switches gravity
        // to bottom and picks the bottom-sheet background drawables.
        return true;
    }

    @Override
    protected boolean useTranslucentTheme() {
        return true;
    }

    @Override
    public boolean isEdgeToEdge() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        // Light status bar icons exactly when ThemeManager is not in night mode, independent of
        // getWindowFlags.
        return !ThemeManager.getInstance().loadNightMode();
    }

    @Override
    protected void onThemeChanged(boolean nightMode) {
        super.onThemeChanged(nightMode);
        // Passing true makes setupBehavior leave state and peek height alone, so a theme change
        // does not re-expand a sheet the user has already moved.
        if (sheetBehavior != null) setupBehavior(sheetBehavior, nightMode, true);
    }

    @Override
    protected final int getWidth(Configuration config) {
        // The window always spans the full width; the sheet content's own width comes from
        // getSheetWidth instead.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.WindowBottomAnimation;
    }

    @Override
    public int getWindowFlags() {
        return super.getWindowFlags();
    }

    // ── BottomSheet 定制 hook ──

    protected float[] getCornerRadii() {
        // Null keeps the CornerFrameLayout's default corners; a non-null array is passed to
        // setRadiusArray in onCreateView.
        return null;
    }

    protected int getSheetWidth(Configuration config) {
        // Size of the content view inside the sheet, applied when it is added in onCreateView and
        // again in onConfigurationChanged.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getSheetHeight(Configuration config) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** 子类实现，创建 sheet 内的实际内容 View。 */
    protected View createSheetContent(LayoutInflater inflater, ViewGroup sheet, Bundle state) {
        // With null, nothing is added to the sheet. A returned view that already has a parent is
        // also not added again.
        return null;
    }

    protected void dismissSheet() {
        // First pass: with a behavior and hideable set, the sheet is moved to STATE_HIDDEN. The
        // callback then calls this method again, and because the state is now hidden, the else
        // branch performs the real dismissal.
        if (sheetBehavior != null && hideable && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    // ── 拖拽行为 ──

    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Fires for user drags and for dismissSheet's own setState alike, so both
                    // paths end in dismissSheet.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) dismissSheet();
                }
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {}
            };

    /** 为 true 时关闭前先把 sheet 滑到隐藏状态 */
    protected boolean hideable;

    protected void setupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean nightMode, boolean skipOnThemeChanged) {
        if (!skipOnThemeChanged) {
            // Only on first setup: open fully expanded with an Integer.MAX_VALUE peek height and
            // skipCollapsed, so a downward drag goes from expanded straight to hidden.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Keeps drag-to-hide in step with cancelability; before onCreateView the behavior is null,
        // and onCreateView reads isCancelable itself.
        if (sheetBehavior != null) sheetBehavior.setHideable(cancelable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean nightMode = DimensionUtils.isNightMode(newConfig);
        // Compared before super runs, because super updates darkMode; so the content is only
        // resized when night mode actually flips.
        if (darkMode != nightMode && contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.width = getSheetWidth(newConfig);
            lp.height = getSheetHeight(newConfig);
            contentView.setLayoutParams(lp);
        }
        super.onConfigurationChanged(newConfig);
    }

    // ── 生命周期 ──

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own root FrameLayout becomes the fragment
        // view.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.b_dialog_bottom_sheet, null);
        coordinatorLayout = rootLayout.findViewById(R.id.coordinator);
        sheetLayout = rootLayout.findViewById(R.id.design_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(sheetLayout);
        sheetBehavior.setHideable(isCancelable());
        sheetBehavior.addBottomSheetCallback(sheetCallback);
        // False means first setup, so the expanded state and peek height are applied.
        setupBehavior(sheetBehavior, darkMode, false);

        float[] radii = getCornerRadii();
        if (radii != null) sheetLayout.setRadiusArray(radii);

        // 子类创建内容
        contentView = createSheetContent(inflater, sheetLayout, savedInstanceState);
        // A view that the subclass already attached is left where it is; otherwise it is added at
        // the bottom with the sheet hook sizes.
        if (contentView != null && contentView.getParent() == null) {
            Configuration config = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    getSheetWidth(config),
                    getSheetHeight(config));
            lp.gravity = Gravity.BOTTOM;
            sheetLayout.addView(contentView, lp);
        }

        // 点击外部关闭
        rootLayout.findViewById(R.id.touch_outside).setOnTouchListener(this::onOutsideTouch);
        // Consumes touches on the sheet itself, so taps on its empty areas are handled here rather
        // than by views beneath it.
        sheetLayout.setOnTouchListener((v, event) -> true);

        // 无障碍
        ViewCompat.setAccessibilityDelegate(
                sheetLayout,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (isCancelable()) {
                            // Action id 1048576 is advertised here and handled in
                            // performAccessibilityAction; only cancelable dialogs offer it.
                            info.addAction(1048576);
                            info.setDismissable(true);
                        } else {
                            info.setDismissable(false);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        // Handled only while cancelable; any other action falls back to the
                        // default delegate.
                        if (action == 1048576 && isCancelable()) {
                            dismissAllowingStateLoss();
                            return true;
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Removes the callback registered in onCreateView so the behavior no longer calls
        // dismissSheet after the view is gone.
        if (sheetBehavior != null) sheetBehavior.removeBottomSheetCallback(sheetCallback);
        super.onDestroyView();
    }

    // ── 内容 View 定位 ──

    @Override
    protected View resolveContentView(View root) {
        // The base class applies its background to the sheet rather than to the full-screen root.
        return sheetLayout;
    }

    @Override
    protected int getHeight(Configuration config) {
        // A full-height window lets the coordinator lay out the sheet and the outside-touch area
        // over the whole screen.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}
