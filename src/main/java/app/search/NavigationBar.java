/*
 * Wires the browser's bottom navigation bar inside MainActivity: back, forward, menu, home and
 * tabs buttons, a tab-count label and a small view that rises and fades in. Clicks are routed by
 * view id in onClick. The menu, home and tabs actions go through AppManager.runAfterCheck with the
 * activity before acting, and the button actions call the WebViewManager singleton. The menu
 * dialog is kept in a public field so that configuration changes and dismissMenu reach the one
 * last created. setTintColor recolours every icon and label from one base color, and gives back
 * and forward a faded variant for their disabled state.
 */
package app.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import anim.SmoothInterpolator;
import app.dialog.MainMenuDialog2;
import manager.AppManager;
import task.DelayedTasks;
import app.utils.ThemeStates;
import app.utils.Throttle;
import app.webview.NoTraceMode;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.TabManagerActivity;

import org.easyweb.browser.R;

public class NavigationBar implements View.OnClickListener, View.OnLongClickListener {

    private final MainActivity activity;

    private AppCompatImageView backButton;
    private AppCompatImageView forwardButton;
    private AppCompatImageView menuButton;
    private AppCompatImageView homeButton;
    private AppCompatImageView tabsIcon;
    private AppCompatImageView addAnimationIcon;
    private TextView tabCountText;
    private TextView addAnimationText;
    private View addAnimationView;

    /**
     * Created on the first long press and reused for every later one.
     */
    private ValueAnimator animator;

    /**
     * Stays null until the menu is first opened, then is replaced by a new instance on each
     * showMenu call.
     */
    public MainMenuDialog2 menuDialog;

    public NavigationBar(MainActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Every id looked up here must exist in the activity's layout. The tabs container receives
     * both click and long-click listeners, while tabsIcon is kept only so it can be tinted.
     */
    private void initViews() {
        // Bottom menu
        menuButton = activity.findViewById(R.id.navigation_menu);
        menuButton.setOnClickListener(this);
        homeButton = activity.findViewById(R.id.navigation_home);
        homeButton.setOnClickListener(this);

        // Tabs
        tabsIcon = activity.findViewById(R.id.navigation_tabs_icon);
        activity.findViewById(R.id.navigation_tabs).setOnClickListener(this);
        activity.findViewById(R.id.navigation_tabs).setOnLongClickListener(this);
        addAnimationView = activity.findViewById(R.id.add_animation);
        addAnimationIcon = activity.findViewById(R.id.add_animation_icon);
        addAnimationText = activity.findViewById(R.id.add_animation_text);

        // Page navigation
        backButton = activity.findViewById(R.id.navigation_back);
        backButton.setOnClickListener(this);
        forwardButton = activity.findViewById(R.id.navigation_forward);
        forwardButton.setOnClickListener(this);

        tabCountText = activity.findViewById(R.id.main_text_tab);
    }

    private void showMenu() {
        // Page loading is stopped before a new dialog is built and shown.
        WebViewManager.getInstance().stopPageLoad();
        menuDialog = new MainMenuDialog2(activity);
        menuDialog.getDialog().show();
    }

    private void openTabs() {
        TabManagerActivity.start(activity);
    }

    private void updateTabCount() {
        if (tabCountText != null) {
            // The number shown is whatever getTabCount returns for the current NoTraceMode state,
            // so it changes when that mode is toggled.
            int tabCount = WebViewManager.getInstance().getTabCount(NoTraceMode.getInstance().isEnabled());
            tabCountText.setText(String.valueOf(tabCount));
        }
    }

    private void playAddAnimation() {
        if (animator == null) {
            // Runs from 0 to 1 over 1000 ms. Alpha follows the value while the view moves up by
            // its own height, so a 48 px view at value 0.5 has alpha 0.5 and translationY -24.
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.setInterpolator(new SmoothInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    addAnimationView.setAlpha(value);
                    // Height is read on every frame, so the travel distance follows the view's
                    // current measured height.
                    addAnimationView.setTranslationY(-addAnimationView.getHeight() * value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each run starts from visible, fully transparent and unshifted.
                    addAnimationView.setVisibility(View.VISIBLE);
                    addAnimationView.setAlpha(0);
                    addAnimationView.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is hidden with INVISIBLE rather than GONE, so it keeps its layout
                    // space, and it is reset to its start values for the next run.
                    addAnimationView.setVisibility(View.INVISIBLE);
                    addAnimationView.setAlpha(0);
                    addAnimationView.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    addAnimationView.setVisibility(View.INVISIBLE);
                    addAnimationView.setAlpha(0);
                    addAnimationView.setTranslationY(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        } else {
            // A long press during a running animation cancels it, which resets the view through
            // the cancel listener, so start below replays from the beginning.
            animator.cancel();
        }
        animator.start();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (menuDialog != null) {
            menuDialog.onConfigurationChanged(newConfig);
        }
    }

    public void refreshTabCountText() {
        // The label is not set right away. updateTabCount is scheduled 100 ms later through
        // DelayedTasks under the task name "SetTabCountText".
        DelayedTasks.schedule("SetTabCountText", this::updateTabCount, 100L);
    }

    public void setNavigationEnabled(boolean backEnabled, boolean forwardEnabled) {
        backButton.setEnabled(backEnabled);
        forwardButton.setEnabled(forwardEnabled);
    }

    public void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * ANDing with 0x4DFFFFFF keeps the RGB channels and limits alpha to the bits of 0x4D. An
     * opaque 0xFF2196F3 gives a disabled tint of 0x4D2196F3. The disabled state set is listed
     * first, so a disabled button matches it before the enabled one.
     */
    public void setTintColor(int color) {
        ColorStateList primaryColor = new ColorStateList(
                new int[][]{ThemeStates.disabledStates, ThemeStates.enabledStates},
                new int[]{color & 0x4DFFFFFF, color}
        );

        ImageViewCompat.setImageTintList(backButton, primaryColor);
        ImageViewCompat.setImageTintList(forwardButton, primaryColor);

        // The menu, home, tabs and animation icons get a single color tied to the enabled state.
        ColorStateList productColor = new ColorStateList(
                new int[][]{ThemeStates.enabledStates},
                new int[]{color}
        );

        ImageViewCompat.setImageTintList(menuButton, productColor);
        ImageViewCompat.setImageTintList(homeButton, productColor);
        ImageViewCompat.setImageTintList(tabsIcon, productColor);
        ImageViewCompat.setImageTintList(addAnimationIcon, productColor);
        tabCountText.setTextColor(color);
        addAnimationText.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigation_back) {
            WebViewManager.getInstance().onPause();
        } else if (id == R.id.navigation_forward) {
            WebViewManager.getInstance().onResume();
        } else if (id == R.id.navigation_menu) {
            // The menu opens only when no dialog is showing and Throttle grants a slot, so quick
            // repeated taps do not stack dialogs.
            if (menuDialog == null || !menuDialog.isShowing()) {
                if (Throttle.tryAcquire()) {
                    AppManager.runAfterCheck(activity, true, this::showMenu);
                }
            }
        } else if (id == R.id.navigation_home) {
            // Home taps are ignored while the web view manager reports fullscreen.
            if (!WebViewManager.getInstance().isFullscreen()) {
                AppManager.runAfterCheck(activity, true, () -> WebViewManager.getInstance().onStart());
            }
        } else if (id == R.id.navigation_tabs) {
            AppManager.runAfterCheck(activity, true, this::openTabs);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.navigation_tabs) {
            // A long press on the tabs container calls setActive(false) on the manager, plays the
            // rise animation and consumes the event.
            WebViewManager.getInstance().setActive(false);
            playAddAnimation();
            return true;
        }
        // Long presses on other views are not consumed, so their default handling still runs.
        return false;
    }
}
