/*
 * Builds and immediately shows a bottom-anchored menu dialog over MainActivity, with shortcuts for
 * bookmarks, history, downloads, themes, offline pages, sharing, settings and exit, plus toggles
 * for night, no-trace and no-image modes. The constructor inflates the view through createView,
 * which binds the click targets, applies theme colors and sets the bookmark state. Only then does
 * it show the dialog and style the window. The icon and text fields are shared between binding,
 * refresh and the click handlers, so each toggle's visual state stays consistent wherever it
 * changes. While the menu is open the activity's banner is hidden, and it comes back through a
 * named delayed task after dismissal. Most clicks dismiss the menu at the end of onClick, but the
 * branches that return early leave it open.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.ui.StatusBarHelper;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.module.download.DownloadFile;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OfflineWebActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.base.MyApplication;
import com.prisario.browser.view.AppWallCountView;

import app.prefs.BookmarkManager;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.browser2.PermissionDialogs;
import app.browser2.ThemeDrawables;
import app.download2.OfflinePageStore;
import app.effect.DelayedAction;
import manager.AppManager;
import tab.BrowserTab;
import app.model.ComponentInfo;
import app.prefs.WebPrefs;
import app.registry.ExternalAppRegistry;
import app.search.WebViewManager;
import app.utils.AppStoreUtils;
import app.utils.ThemeStates;
import app.utils.ToastUtil;
import app.utils.WindowUtils;
import app.utils.Logger;
import app.webview.NoTraceMode;
import theme.ThemeManager;

import java.util.List;

import task.DelayedTasks;

import org.easyweb.browser.R;

/**
 * One instance per opening: the constructor shows the dialog, so there is no separate show method.
 */
public class MainMenuDialog2 implements View.OnClickListener {
    private final MainActivity activity;
    private final AlertDialog dialog;
    private final Window window;
    private View menuView;
    private View contentView;
    private MainMenuDialog toolsDialog;
    private AppCompatImageView nightIcon;
    private TextView nightText;
    private AppCompatImageView noTraceIcon;
    private TextView noTraceText;
    private AppCompatImageView notImageIcon;
    private TextView notImageText;
    private AppCompatImageView addToIcon;
    private TextView addToText;
    /**
     * Cached result of updateBookmarkState; the add-to click passes it to BookmarkAddDialog so
     * that dialog knows whether the page is already saved.
     */
    private boolean bookmarked;

    public MainMenuDialog2(MainActivity activity) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTranslucentNavigationTheme);
        // createView runs before window is assigned, so the updateWindow call inside refresh
        // returns early here; the constructor calls updateWindow again once the window exists.
        builder.setView(createView());
        dialog = builder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The banner comes back 500 ms after the menu closes, scheduled under the same key
                // that the constructor cancels.
                DelayedTasks.schedule("ShowBannerParentLayout",
                        new Runnable() {

                            @Override
                            public void run() {
                                activity.getPresenter().setBannerVisibility(View.VISIBLE);
                            }
                        },
                        500L);
            }
        });
        window = dialog.getWindow();
        updateWindow();
        updateLayoutParams(activity.getResources().getConfiguration());

        // Cancelling first stops a show scheduled by an earlier menu's dismissal from making the
        // banner visible again while this menu is open.
        DelayedTasks.cancel("ShowBannerParentLayout");
        activity.getPresenter().setBannerVisibility(View.GONE);
    }

    private View createView() {
        menuView = View.inflate(activity, R.layout.dialog_main_menu, null);
        contentView = menuView.findViewById(R.id.content);
        bindViews(menuView);
        refresh();
        updateBookmarkState(menuView);
        return menuView;
    }

    /**
     * Wires every menu entry to this class's onClick, so all actions are dispatched by view id in
     * one place, and sets each toggle's initial look from the current mode. The root view also
     * gets the listener, so a tap outside the content reaches onClick and dismisses the menu.
     */
    private void bindViews(View view) {
        menuView.setOnClickListener(this);

        int accentColor = ThemeManager.getInstance().getAccentColor();
        addToIcon = view.findViewById(R.id.iv_add_to);
        addToText = view.findViewById(R.id.tv_add_to);
        // The add-to icon and text get two-color state lists, with the accent as the second color;
        // updateBookmarkState flips their selected state instead of setting colors directly.
        ImageViewCompat.setImageTintList(addToIcon, ThemeStates.createColorStateList(
                ThemeManager.getInstance().getSecondaryTextColor(), accentColor));
        addToText.setTextColor(ThemeStates.createColorStateList(
                ThemeManager.getInstance().getTitleColor(), accentColor));

        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.navigation_menu_extra).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
        View bookmarkView = view.findViewById(R.id.bookmark);
        // The bookmark and theme entries share the same ripple color and radius and differ only in
        // which of the four boolean flags is set.
        bookmarkView.setBackground(
                BrowserUtils2.createRoundedRipple(0, -2134061876, 62.0F, true, false, false, false));
        bookmarkView.setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);
        View themeView = view.findViewById(R.id.theme);
        themeView.setBackground(
                BrowserUtils2.createRoundedRipple(0, -2134061876, 62.0F, false, true, false, false));
        themeView.setOnClickListener(this);
        view.findViewById(R.id.add_to).setOnClickListener(this);
        view.findViewById(R.id.save_offline_page).setOnClickListener(this);
        view.findViewById(R.id.offline_page).setOnClickListener(this);
        view.findViewById(R.id.no_trace).setOnClickListener(this);
        view.findViewById(R.id.tools).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.not_image).setOnClickListener(this);
        view.findViewById(R.id.night).setOnClickListener(this);

        noTraceIcon = view.findViewById(R.id.no_trace_icon);
        noTraceText = view.findViewById(R.id.no_trace_text);
        // A selected no-trace icon plus accent text marks the mode as on; refresh and the no-trace
        // click apply the same pairing.
        boolean isNoTraceMode = NoTraceMode.getInstance().isEnabled();
        noTraceIcon.setSelected(isNoTraceMode);
        noTraceText.setTextColor(isNoTraceMode ?
                ThemeManager.getInstance().getAccentColor() :
                ThemeManager.getInstance().getTitleColor());

        notImageIcon = view.findViewById(R.id.not_image_icon);
        notImageText = view.findViewById(R.id.not_image_text);
        updateNotImageIcon();

        nightIcon = view.findViewById(R.id.night_icon);
        nightText = view.findViewById(R.id.night_text);
        updateNightMode();

        updateSnifferCount(view);
    }

    private void openBookmarks() {
        BookmarkActivity.start(activity);
    }

    /**
     * Any non-zero "prisario_load_image_mode" counts as no-image mode. Only 0 counts as loading
     * images.
     */
    private void updateNotImageIcon() {
        WebPrefs pref = WebPrefs.getInstance();
        boolean isNoImageMode = pref.getInt("prisario_load_image_mode", 0) != 0;
        int enableColor = isNoImageMode ? ThemeManager.getInstance().getAccentColor() :
                ThemeManager.getInstance().getSecondaryTextColor();
        int textColor = isNoImageMode ? ThemeManager.getInstance().getAccentColor() :
                ThemeManager.getInstance().getTitleColor();
        notImageIcon.setColorFilter(enableColor, PorterDuff.Mode.SRC_IN);
        notImageText.setTextColor(textColor);
    }

    /**
     * The sniffer badge shows only when there is a current tab, that tab has a WebView, its client
     * has detected at least one file and the download prompt is enabled. With 3 detected files the
     * badge reads "3"; in every other case it is hidden.
     */
    private void updateSnifferCount(View view) {
        AppWallCountView snifferCountView = view.findViewById(R.id.tool_sniffer_count);
        BrowserTab currentTab = WebViewManager.getInstance().getCurrentTab();
        if (currentTab != null) {
            CustomWebView webView = currentTab.getWebView();
            if (webView != null) {
                CustomWebViewClient client = webView.getCustomWebViewClient();
                List<DownloadFile> files = client.getDetectedFiles();
                if (files != null && !files.isEmpty() && client.isDownloadPromptEnabled()) {
                    snifferCountView.setVisibility(View.VISIBLE);
                    snifferCountView.setText(String.valueOf(files.size()));
                } else {
                    snifferCountView.setVisibility(View.GONE);
                }
            } else {
                snifferCountView.setVisibility(View.GONE);
            }
        } else {
            snifferCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early while window is still unassigned during construction. Otherwise it applies the
     * dim, the transparent background, the slide animation and a day or night content background,
     * then colors the system bars with the default background and light bar icons in day mode.
     */
    private void updateWindow() {
        if (window == null) {
            return;
        }
        window.setDimAmount(0.18f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.WindowBottomAnimation);

        contentView.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ?
                R.drawable.main_menu_dialog_bg_night_2 :
                R.drawable.main_menu_dialog_bg_day_2);
        int defaultBackground = ThemeManager.getInstance().getDefaultBackground();
        WindowUtils.initWindow(window);
        WindowUtils.setBarColors(window, defaultBackground,
                !ThemeManager.getInstance().loadNightMode());
        StatusBarHelper.applyBackgroundColor(menuView, defaultBackground);
    }

    /**
     * In multi-window mode the page is always treated as not bookmarked, and saving an offline
     * page is disabled and greyed out. Outside it, the page counts as bookmarked when
     * BookmarkManager finds an entry for the current URL.
     */
    private void updateBookmarkState(View view) {
        boolean isMultiWindow = activity.isMultiWindowActive();
        bookmarked = !isMultiWindow && BookmarkManager.getInstance().findByUrl(
                WebViewManager.getInstance().getUrl()) != null;
        addToIcon.setSelected(bookmarked);
        addToText.setSelected(bookmarked);
        addToText.setText(bookmarked ? R.string.bookmark_added : R.string.add_to);

        View saveOfflinePage = view.findViewById(R.id.save_offline_page);
        saveOfflinePage.setEnabled(!isMultiWindow);
        ThemeManager.getInstance().applyWithEnabled(saveOfflinePage, !isMultiWindow);
    }

    /**
     * Goes through DialogHelper rather than calling dialog.dismiss directly.
     */
    public void dismiss() {
        DialogHelper.dismissDialogSafely(dialog);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Forwards the change to the tools dialog only if one has been opened from this menu.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutParams(newConfig);
        if (toolsDialog != null) {
            toolsDialog.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Re-applies the theme to every part of the menu. The night and no-trace icons are rebuilt
     * from the current accent and secondary colors, and each toggle is re-synced with its mode.
     */
    public void refresh() {
        updateWindow();
        if (menuView == null) {
            return;
        }
        ThemeManager.getInstance().applyTo(menuView);
        int primaryColor = ThemeManager.getInstance().getAccentColor();
        int secondaryColor = ThemeManager.getInstance().getSecondaryTextColor();
        nightIcon.setImageDrawable(ThemeDrawables.createTintedDrawable(activity.getResources(),
                R.drawable.main_menu_night,
                primaryColor, secondaryColor));
        noTraceIcon.setImageDrawable(ThemeDrawables.createSelectorDrawable(activity.getResources(),
                R.drawable.main_menu_trace, R.drawable.main_menu_no_trace,
                primaryColor, secondaryColor));
        boolean isNoTraceMode = NoTraceMode.getInstance().isEnabled();
        noTraceIcon.setSelected(isNoTraceMode);
        noTraceText.setTextColor(isNoTraceMode ?
                ThemeManager.getInstance().getAccentColor() :
                ThemeManager.getInstance().getTitleColor());
        updateNotImageIcon();
        updateBookmarkState(menuView);
    }

    /**
     * The window fills the screen and anchors to the bottom, while the visible content panel
     * narrows to a fixed dimension in landscape and spans the full width in portrait.
     */
    public void updateLayoutParams(Configuration newConfig) {
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);

            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = activity.getResources().getDimensionPixelOffset(
                        R.dimen.dialog_main_menu_land_width);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The night toggle computes the opposite of the current mode and hands it to DelayedAction
        // with 2000 ms; the callback applies the mode, resumes the WebView, updates the toggle and
        // shows a toast for the resulting state.
        if (id == R.id.night) {
            final boolean nightMode = !ThemeManager.getInstance().loadNightMode();
            DelayedAction.start(activity, 2000L, nightMode, new DelayedAction.SwitchCallback() {


                @Override
                public void onSwitch() {
                    ThemeManager.getInstance().setNightMode(nightMode);
                    WebViewManager.getInstance().resumeWebView();
                    updateNightMode();
                    ToastUtil.show(activity, ThemeManager.getInstance().loadNightMode() ? R.string.night_on : R.string.night_off);
                }
            });
            // Returning here skips the dismissal at the end of onClick, so the menu stays open
            // during the night-mode switch.
            return;
        } else if (id == R.id.bookmark) {
            MainMenuDialog2 dialog = this;
            AppManager.runAction(activity, true, () -> dialog.openBookmarks());
        } else if (id == R.id.history) {
            HistoryActivity.start(activity);
        } else if (id == R.id.download) {
            // The stored downloader is a package name. If it is this app, the built-in download
            // screen opens.
            String downloader = WebPrefs.getInstance().getSelectedDownloader();
            if (downloader.equals(activity.getPackageName())) {
                DownloadActivity.startWithProgressTag(activity, null);
            } else {
                try {
                    // For another package, this app tries each activity name that
                    // ExternalAppRegistry lists for it, in order. The first one that starts ends
                    // onClick before the dismissal below; if none start or none are registered,
                    // the built-in screen opens.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(downloader,
                            PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                        ComponentInfo componentInfo = ExternalAppRegistry.find(downloader);
                        String[] activities;
                        if (componentInfo != null && (activities = componentInfo.getActivityNames()) != null) {
                            Intent intent = new Intent();
                            for (String activity1 : activities) {
                                intent.setClassName(downloader, activity1);
                                try {
                                    activity.startActivity(intent);
                                    return;
                                } catch (Exception e) {
                                    Logger.d("MainMenuDialog", e);
                                }
                            }
                        }
                        DownloadActivity.startWithProgressTag(activity, null);
                    } else {
                        WebPrefs.getInstance().setSelectedDownloader(activity.getPackageName());
                        DownloadActivity.startWithProgressTag(activity, null);
                        return;
                    }
                } catch (Exception e) {
                    WebPrefs.getInstance().setSelectedDownloader(activity.getPackageName());
                    DownloadActivity.startWithProgressTag(activity, null);
                    e.printStackTrace();
                    Logger.d("MainMenuDialog", e);
                }
            }
        } else if (id == R.id.theme) {
            AppManager.runAction(activity, false, new Runnable() {


                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, ThemeActivity.class));
                }
            });
        } else if (id == R.id.add_to) {
            BookmarkAddDialog.newInstance(false, bookmarked).show(activity.getSupportFragmentManager(),
                    BookmarkAddDialog.class.getSimpleName());
        } else if (id == R.id.save_offline_page) {
            // Without storage permission a request with code 3 is made instead of saving. In
            // multi-window mode saving is refused with a failure toast.
            if (PermissionDialogs.hasStoragePermission(activity, "")) {
                if (activity.isMultiWindowActive()) {
                    ToastUtil.show(activity, R.string.save_offline_failed);
                } else {
                    OfflinePageStore.getInstance().saveArchive(
                            WebViewManager.getInstance().getCurrentWebViewView());
                    ToastUtil.show(activity, R.string.save_offline_success);
                }
            } else {
                PermissionDialogs.requestStoragePermission(activity, 3);
            }
        } else if (id == R.id.offline_page) {
            OfflineWebActivity.start(activity);
        } else if (id == R.id.no_trace) {
            // The icon and text show the new state before NoTraceMode is switched. When the newly
            // selected mode has no tabs, the WebViewManager is marked inactive.
            boolean isTrace = NoTraceMode.getInstance().isEnabled();
            noTraceIcon.setSelected(!isTrace);
            noTraceText.setTextColor(!isTrace ?
                    ThemeManager.getInstance().getAccentColor() :
                    ThemeManager.getInstance().getTitleColor());
            NoTraceMode.getInstance().setEnabled(!isTrace);
            WebViewManager.getInstance().pauseWebView();
            if (WebViewManager.getInstance().getTabCount(
                    NoTraceMode.getInstance().isEnabled()) == 0) {
                WebViewManager.getInstance().setActive(false);
            }
        } else if (id == R.id.tools) {
            toolsDialog = new MainMenuDialog(activity);
        } else if (id == R.id.share) {
            if (activity.isMultiWindowActive()) {
                // In multi-window mode the share button shares the app itself; otherwise it sends
                // the current page as plain text, with the URL as the body and the page title as
                // the title extra.
                AppStoreUtils.shareApp(activity);
            } else {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT",
                        activity.getString(R.string.share_web_page));
                shareIntent.putExtra("android.intent.extra.TITLE",
                        WebViewManager.getInstance().getTitle());
                shareIntent.putExtra("android.intent.extra.TEXT",
                        WebViewManager.getInstance().getUrl());
                Intent chooser = Intent.createChooser(shareIntent,
                        activity.getString(R.string.share_web_page));
                activity.startActivity(chooser);
            }
        } else if (id == R.id.not_image) {
            // Toggles between 0 (load images) and 2. Any non-zero value, for example 1, is treated
            // as no-image mode and becomes 0; 0 becomes 2.
            boolean isNoImageMode = WebPrefs.getInstance().getInt(
                    "prisario_load_image_mode", 0) != 0;
            WebPrefs.getInstance().putInt("prisario_load_image_mode",
                    isNoImageMode ? 0 : 2);
            WebViewManager.getInstance().resumeWebView();
        } else if (id == R.id.settings) {
            Intent intent = new Intent(activity, SettingActivity.class);
            // Settings opens for a result with request code 200, so MainActivity's result handling
            // decides what follows.
            activity.startActivityForResult(intent, 200);
        } else if (id == R.id.exit) {
            // The cleanup runnable (stop loading, clear exit data, reset application state) is
            // handed to AppManager.runExitAction, which decides when it runs.
            AppManager.runExitAction(activity, new Runnable() {


                @Override
                public void run() {
                    WebViewManager.getInstance().stopLoading();
                    BrowserUtils2.clearDataOnExit(activity);
                    MyApplication.resetState();
                }
            });
        }
        // Reached by every branch except the night toggle and the download paths that return
        // early.
        DialogHelper.dismissDialogSafely(dialog);
    }

    /**
     * Reads the stored night mode, so after setNightMode in the click callback the icon and text
     * match the new state.
     */
    public void updateNightMode() {
        nightIcon.setSelected(ThemeManager.getInstance().loadNightMode());
        nightText.setTextColor(ThemeManager.getInstance().loadNightMode() ?
                ThemeManager.getInstance().getAccentColor() :
                ThemeManager.getInstance().getTitleColor());
    }
}
