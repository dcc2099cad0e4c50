/*
 * Shows the browser's tools menu as an AlertDialog pinned to the bottom of the screen, built from
 * an inflated layout and styled from ThemeManager. The constructor inflates and binds the views
 * and reads the current tab, preferences and no-trace mode to set enabled, selected and count
 * states. It then shows the dialog and configures its window. Every click goes to onClick, which
 * first dismisses the dialog and then acts through WebViewManager, the activity or its presenter.
 * The host banner gets setBannerVisibility(8) after 400 ms, and setBannerVisibility(0) is
 * scheduled 500 ms after dismissal under a named delayed task.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.ui.StatusBarHelper;

import app.browser2.DialogHelper;
import app.browser2.PermissionDialogs;
import app.browser2.ShortcutUtil;
import app.browser2.ThemeDrawables;
import app.prefs.WebPrefs;
import app.search.WebViewManager;
import app.utils.MainThreadHandler;
import app.utils.ThemeStates;
import app.utils.ToastUtil;
import app.utils.WindowUtils;
import app.webview.NoTraceMode;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.module.download.DownloadFile;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.view.AppWallCountView;

import task.DelayedTasks;

import org.easyweb.browser.R;

import config.AppConfigHolder;

import theme.ThemeManager;

import tab.BrowserTab;

import java.util.List;
import java.util.Locale;

/**
 * 主菜单弹窗。
 *
 * @see MainActivity
 */
public class MainMenuDialog implements View.OnClickListener {

    private final MainActivity activity;
    private View contentView;
    /**
     * Created and shown in the constructor; this class has no separate show step, so constructing
     * it displays the menu.
     */
    private final AlertDialog dialog;
    private View dialogView;
    /**
     * May be null if the dialog has no window; updateWindowLayout returns early in that case.
     */
    private final Window window;

    /**
     * Views whose selected and enabled flags drive their colors through the state lists and tinted
     * drawables set in bindViews and updateFullScreenState.
     */
    private AppCompatImageView readerModeIcon;
    private TextView readerModeText;
    private AppCompatImageView fullScreenIcon;
    private TextView fullScreenText;
    private AppCompatImageView agentIcon;
    private TextView agentText;
    private View snifferView;
    private AppWallCountView snifferCount;

    public MainMenuDialog(MainActivity activity) {
        this.activity = activity;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.DialogTranslucentNavigationTheme);
        // createContentView also assigns dialogView and contentView, which the window setup below
        // relies on.
        builder.setView(createContentView());

        // builder.show creates and displays the dialog at once, so the window changes below apply
        // to a dialog already showing.
        dialog = builder.show();
        dialog.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Delayed 500 ms under a task name so it can be cancelled by that name.
                    DelayedTasks.schedule(
                            "ShowBannerParentLayout",
                            new Runnable() {
                                public void run() {
                                    // Uses the outer activity field, not the listener's dialog
                                    // parameter.
                                    MainMenuDialog.this.activity.getPresenter().setBannerVisibility(0);
                                }
                            },
                            500L);
                }
            });

        window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.18f);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.WindowBottomAnimation);
            // The background goes on the inner content panel, not the full-window root, using the
            // same drawables BaseDialogFragment uses for bottom sheets.
            contentView.setBackgroundResource(ThemeManager.getInstance().loadNightMode()
                    ? R.drawable.main_menu_dialog_bg_night
                    : R.drawable.main_menu_dialog_bg_day);
            // The same theme background color is used for the navigation bar and for the root
            // view's status bar area, so the two match.
            int navBarColor = ThemeManager.getInstance().getDefaultBackground();
            WindowUtils.initWindow(window);
            WindowUtils.setNavigationBarColor(
                    window, navBarColor, !ThemeManager.getInstance().loadNightMode());
            StatusBarHelper.applyBackgroundColor(dialogView, navBarColor);
        }
        // Applied with the current configuration; onConfigurationChanged repeats it with the new
        // one.
        updateWindowLayout(activity.getResources().getConfiguration());

        // After 400 ms, cancels any pending task named ShowBannerParentLayout and then calls
        // setBannerVisibility(8).
        MainThreadHandler.getInstance()
                .postDelayed(
                        new Runnable() {
                            public void run() {
                                DelayedTasks.cancel("ShowBannerParentLayout");
                                MainMenuDialog.this
                                        .activity.getPresenter().setBannerVisibility(8);
                            }
                        },
                        400L);
    }

    @SuppressLint({"InflateParams"})
    private View createContentView() {
        // Inflated with a null parent; the dialog supplies the container through setView.
        dialogView =
                activity.getLayoutInflater()
                        .inflate(R.layout.dialog_tools, null);

        // R.id.content is the visible panel; dialogView is the full-window root that surrounds it.
        contentView = dialogView.findViewById(R.id.content);
        bindViews(dialogView);
        // Must follow bindViews, because applyTheme reads fullScreenIcon and updateMenuState reads
        // readerModeIcon and snifferView.
        applyTheme();
        updateMenuState(dialogView);
        return dialogView;
    }

    private void bindViews(View root) {
        // The root listens too, so a tap outside the panel reaches onClick, which dismisses
        // without matching any id.
        dialogView.setOnClickListener(this);
        root.findViewById(R.id.reader_mode).setOnClickListener(this);
        root.findViewById(R.id.translate).setOnClickListener(this);
        root.findViewById(R.id.save_as_pdf).setOnClickListener(this);
        root.findViewById(R.id.full_screen).setOnClickListener(this);
        root.findViewById(R.id.screenshot).setOnClickListener(this);
        root.findViewById(R.id.find_on_page).setOnClickListener(this);
        root.findViewById(R.id.add_to_home_screen).setOnClickListener(this);
        root.findViewById(R.id.agent).setOnClickListener(this);

        readerModeIcon = root.findViewById(R.id.reader_mode_icon);
        readerModeText = root.findViewById(R.id.reader_mode_text);
        int accent = ThemeManager.getInstance().getAccentColor();
        // Icon base color is white in night mode and grey otherwise; the text uses the theme title
        // color.
        int defaultIconColor = ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xFF666666;
        int defaultTextColor = ThemeManager.getInstance().getTitleColor();
        // The third color masks with 0x80FFFFFF, which keeps RGB and caps alpha at 0x80; for
        // example, 0xFF666666 becomes 0x80666666.
        ImageViewCompat.setImageTintList(
                readerModeIcon,
                ThemeStates.createColorStateList(
                        defaultIconColor,
                        accent,
                        defaultIconColor & 0x80FFFFFF));
        readerModeText.setTextColor(
                ThemeStates.createColorStateList(
                        defaultTextColor,
                        accent,
                        defaultTextColor & 0x80FFFFFF));

        fullScreenIcon = root.findViewById(R.id.full_screen_icon);
        fullScreenText = root.findViewById(R.id.full_screen_text);

        agentIcon = root.findViewById(R.id.agent_icon);
        agentText = root.findViewById(R.id.agent_text);
        // Reads the stored user-agent choice, defaulting to 0 when unset.
        updateAgentIcon(WebPrefs.getInstance().getInt("prisario_web_view_agent", 0));

        snifferView = root.findViewById(R.id.resource_sniffer);
        snifferView.setOnClickListener(this);
        snifferCount = root.findViewById(R.id.tool_sniffer_count);
        updateSnifferCount();
    }

    private void updateWindowLayout(Configuration config) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the screen with bottom gravity; the visible panel width is set
        // separately on contentView.
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // 横屏时限制内容宽度，竖屏时撑满
        ViewGroup.LayoutParams content = contentView.getLayoutParams();
        // Landscape uses a fixed dimension width for the panel; portrait and any other orientation
        // fill the width.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            content.width = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
        } else {
            content.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.setLayoutParams(content);
    }

    private void updateSnifferCount() {
        // The badge shows how many files the current tab's client detected, only when that list is
        // non-empty and the download prompt is enabled; for three files it reads 3. Every other
        // path, including no tab or no web view, hides it.
        BrowserTab current = WebViewManager.getInstance().getCurrentTab();
        if (current != null) {
            CustomWebView webView = current.getWebView();
            if (webView != null) {
                CustomWebViewClient client = webView.getCustomWebViewClient();
                List<DownloadFile> files = client.getDetectedFiles();
                if (files != null && !files.isEmpty() && client.isDownloadPromptEnabled()) {
                    snifferCount.setVisibility(View.VISIBLE);
                    snifferCount.setText(String.valueOf(files.size()));
                    return;
                }
            }
        }
        snifferCount.setVisibility(View.GONE);
    }

    private void updateAgentIcon(int agent) {
        // 0 shows the desktop entry and 1 the mobile entry; any other value leaves the icon and
        // text as inflated.
        switch (agent) {
            case 0:
                agentIcon.setImageResource(R.drawable.ic_agent_windows);
                agentText.setText(R.string.desktop_version);
                break;
            case 1:
                agentIcon.setImageResource(R.drawable.ic_agent_mobile);
                agentText.setText(R.string.mobile_version);
                break;
        }
    }

    private void updateMenuState(View root) {
        // Read once when the menu opens; fullscreen disables reader mode, translate, PDF,
        // screenshot, find, add-to-home and sniffer, while full screen and agent stay enabled.
        boolean isFullscreen = WebViewManager.getInstance().isFullscreen();

        // 阅读模式
        root.findViewById(R.id.reader_mode).setEnabled(!isFullscreen);
        readerModeIcon.setEnabled(!isFullscreen);
        readerModeText.setEnabled(!isFullscreen);
        // Selected only when a current web view exists and its reader mode manager reports active.
        boolean isReaderMode = WebViewManager.getInstance().getCurrentWebViewView() != null
                && WebViewManager.getInstance().getCurrentWebViewView().getReaderModeManager().isReaderModeActive();
        readerModeIcon.setSelected(isReaderMode);
        readerModeText.setSelected(isReaderMode);

        // 翻译
        View translate = root.findViewById(R.id.translate);
        translate.setEnabled(!isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(translate, !isFullscreen);

        // 保存为 PDF
        View pdf = root.findViewById(R.id.save_as_pdf);
        pdf.setEnabled(!isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(pdf, !isFullscreen);

        // 截图
        boolean canScreenShot =
                !NoTraceMode.getInstance().isEnabled()
                        || WebPrefs.getInstance().isAllowScreenShotInTraceless();
        View screenshot = root.findViewById(R.id.screenshot);
        screenshot.setEnabled(canScreenShot && !isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(
                        screenshot, canScreenShot && !isFullscreen);

        // 在页面内查找
        View find = root.findViewById(R.id.find_on_page);
        find.setEnabled(!isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(find, !isFullscreen);

        // 添加到主屏幕
        View home = root.findViewById(R.id.add_to_home_screen);
        home.setEnabled(!isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(home, !isFullscreen);

        // 资源嗅探
        snifferView.setEnabled(!isFullscreen);
        ThemeManager.getInstance()
                .applyWithEnabled(snifferView, !isFullscreen);
    }

    public void onConfigurationChanged(Configuration config) {
        updateWindowLayout(config);
    }

    /** 应用当前主题，并刷新全屏图标状态 */
    public void applyTheme() {
        ThemeManager.getInstance().applyTo(dialogView);
        // Uses the app config's stored fullScreen flag, not the icon's current selection.
        updateFullScreenState(AppConfigHolder.getInstance().getConfig().fullScreen);
    }

    /** 全屏开关切换 */
    public void updateFullScreenState(boolean isFullScreen) {
        if (null != fullScreenIcon) {
            fullScreenIcon.setSelected(isFullScreen);
            int accent = ThemeManager.getInstance().getAccentColor();
            int normal = ThemeManager.getInstance().getSecondaryTextColor();
            // The icon drawable is rebuilt on each call from the accent and secondary text colors;
            // the text color follows the selection set just above.
            int iconRes = isFullScreen ? R.drawable.ic_full_screen_24dp_enable : R.drawable.ic_full_screen_24dp;
            fullScreenIcon.setImageDrawable(ThemeDrawables.createTintedDrawable(activity.getResources(), iconRes, accent, normal));
            int textColor =
                    fullScreenIcon.isSelected()
                            ? ThemeManager.getInstance().getAccentColor()
                            : ThemeManager.getInstance().getTitleColor();
            fullScreenText.setTextColor(textColor);
        }
    }

    public void onClick(View v) {
        // Every click, including one on the root outside the panel, dismisses first and then acts
        // on the clicked id.
        DialogHelper.dismissDialogSafely(dialog);
        int vid = v.getId();
        if (vid == R.id.translate) {
            // 谷歌翻译
            if (!WebViewManager.getInstance().isFullscreen()) {
                String language = Locale.getDefault().getLanguage();
                String url =
                        "https://translate.google.com/translate?u="
                                + Uri.encode(WebViewManager.getInstance().getUrl())
                                + "&langpair=auto|"
                                + language
                                + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools";
                WebViewManager.getInstance().loadUrl(url);
            }
        } else if (vid == R.id.save_as_pdf) {
            // 保存为 PDF
            if (PermissionDialogs.hasStoragePermission(activity, "")) {
                try {
                    // Fullscreen shows a failure toast instead of opening the PDF dialog;
                    // exceptions from either path are only printed.
                    if (WebViewManager.getInstance().isFullscreen()) {
                        ToastUtil.show(activity, R.string.save_offline_failed);
                    } else {
                        DialogHelper.showSavePdfDialog(
                                activity, WebViewManager.getInstance().getCurrentWebViewView());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PermissionDialogs.requestStoragePermission(activity, 3);
            }
        } else if (vid == R.id.screenshot) {
            // 截图
            if (PermissionDialogs.hasStoragePermission(activity, "image")) {
                // Multi-window mode shows a failure toast instead of taking the screenshot.
                if (activity.isMultiWindowActive()) {
                    ToastUtil.show(activity, R.string.save_offline_failed);
                } else {
                    activity.getPresenter().takeScreenshot();
                }
            } else {
                PermissionDialogs.requestStoragePermission(activity, 3);
            }
        } else if (vid == R.id.find_on_page) {
            // 在页面内查找
            if (activity.isMultiWindowActive()) {
                // Find on page is refused in multi-window mode with its own toast.
                ToastUtil.show(activity, R.string.find_on_page_failed);
            } else {
                activity.getPresenter().showFindOnPage();
            }
        } else if (vid == R.id.add_to_home_screen) {
            // 添加到主屏幕
            ShortcutUtil.addWebShortcut(activity, WebViewManager.getInstance().getCurrentWebViewView());
        } else if (vid == R.id.resource_sniffer) {
            // 资源嗅探
            activity.getPresenter().downloadSniffedResources();
        } else if (vid == R.id.agent) {
            // User-Agent 切换（在 0 和 1 之间切换）
            int current = WebPrefs.getInstance().getInt("prisario_web_view_agent", 0);
            // Toggles between 0 and 1; any other stored value becomes 1 only if it was 0, so it
            // turns into 0.
            int newValue = (current == 0) ? 1 : 0;
            WebPrefs.getInstance().putInt("prisario_web_view_agent", newValue);
            updateAgentIcon(newValue);
            // The new value is stored before the reload; the cache is cleared only for a non-home
            // page, then the current tab reloads.
            WebViewManager.getInstance().resumeWebView();
            CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebViewView();
            if (currentWebView != null) {
                if (!currentWebView.isHomePage()) {
                    currentWebView.clearWebCache();
                }
            }
            WebViewManager.getInstance().reloadCurrentTab();
        } else if (vid == R.id.full_screen) {
            // 全屏开关
            activity.setFullScreen(!fullScreenIcon.isSelected());
            updateFullScreenState(!fullScreenIcon.isSelected());
            ToastUtil.show(activity, fullScreenIcon.isSelected()? R.string.full_screen_on : R.string.full_screen_off);
        } else if (vid == R.id.reader_mode
                && !WebViewManager.getInstance().isFullscreen()) {
            // The toggle is based on the icon's selection, set when the menu opened; in fullscreen
            // this branch is skipped, so the click only dismisses.
            boolean selected = !readerModeIcon.isSelected();
            if (selected) {
                activity.getPresenter().getHomeController().switchReaderMode(
                        true,
                        new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean success) {
                                // A null or false result shows the unavailable toast; a true
                                // result shows nothing.
                                if (success == null || !success) {
                                    ToastUtil.show(activity, R.string.reader_mode_unavailable);
                                }
                            }
                        });
            } else {
                activity.getPresenter().getHomeController().switchReaderMode(false, null);
            }
        }
    }
}
