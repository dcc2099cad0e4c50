/*
 * Runs the browser's settings screen. Each row or switch mirrors a stored preference, and each
 * edit is written back to the preference stores, often followed by an EventBus message so other
 * screens can react. Startup runs initData, which finds the toolbar and scroll view and calls
 * bindViews; bindViews wires listeners and then calls refreshAllSettings to copy stored values
 * into the views. onResume then re-resolves the default browser and the downloader label. Switch
 * edits go through onCheckedChanged, row taps go through the throttled onClick, and results from
 * launched screens come back to onActivityResult by request code. The preferenceChanged flag
 * collects edits that need the calling screen to reload, and finish returns it.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import screen.OrientationHelper;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.autofill.activity.AutoFillSettingActivity;
import com.lb.library.AndroidUtil;

import app.files.PictureInPictureUtil;
import app.files.WebBackupUtils;

import app.utils.ActivityLifecycleMonitor;
import app.utils.AppStoreUtils;
import app.utils.BitFlags;
import app.utils.DensityUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.Throttle;
import app.utils.ViewUtils;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import helper.FeatureFlags;
import app.browser2.PermissionDialogs;
import app.browser2.ThemeDrawables;

import app.dialog.BackupRestoreHelper;
import app.dialog.BrightnessDialog;
import app.dialog.ClearDataDialog;
import app.dialog.MenuListBottomDialog;
import app.dialog.PopupMenuDialog;
import app.dialog.TextSizeDialog;

import app.effect.DelayedAction;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import manager.AppManager;
import app.prefs.BookmarkManager;
import config.AppConfigHolder;
import app.registry.ExternalAppRegistry;
import event.MessageEvent;
import event.ScrollBarModeEvent;
import event.ThemeChangedEvent;
import executor.BackgroundExecutor;
import language.LanguageManager;
import listener.MenuItemHolder;
import listener.MenuListListener;
import model.DownloaderAppInfo;
import outline.OutlineHelper;
import app.prefs.WebPrefs;
import app.sdcard.SdCardPrefs;
import storage.StorageManager;
import callback.ParamCallback;
import update.UpdateInfo;
import update.UpdateManager;
import app.search.WebViewManager;
import app.webview.WebViewSettings;
import dialog.ConfirmDialog;
import theme.ThemeManager;

import com.prisario.browser.util.AppSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * True from construction and between onResume and onPause. onEvent reads it so the brightness
     * dialog is only queued while this screen is in front.
     */
    private boolean resumed = true;
    /**
     * Together with savedScrollY, -1 is a sentinel meaning that no scroll position is saved. The
     * English-language switch branch of onCheckedChanged fills both from the scroll view, and
     * bindViews scrolls back only when neither is -1.
     */
    private float savedScrollX = -1.0f;
    private float savedScrollY = -1.0f;
    private TextView searchEngineText;
    private TextView textSizeText;
    private TextView webAgentText;
    private TextView quickPageFlipText;
    private SwitchCompat defaultBrowserSwitch;
    private TextView addressBarDisplayText;
    private View defaultBrowserLayout;
    private View defaultBrowserLine;
    private SwitchCompat windowSlideSwitch;
    private SwitchCompat lockPortraitSwitch;
    private SwitchCompat flipTopSwitch;
    private SwitchCompat autoAdjustToolbarsSwitch;
    private SwitchCompat controlZoomSwitch;
    private SwitchCompat pullDownRefreshSwitch;
    private SwitchCompat readerModeSwitch;
    private SwitchCompat nightModeSwitch;
    private SwitchCompat deleteApkSwitch;
    private View webAgentLayout;
    private View hideToolBarModeLayout;
    private View downloadPathLayout;
    private ScrollView parentScrollView;
    private TextView hideToolBarModeText;
    private TextView downloadManagerText;
    private TextView downloadPathText;
    private TextView backupRestoreText;
    private TextView backgroundPlaybackText;
    private SwitchCompat backgroundAudioSwitch;
    private SwitchCompat noPicSwitch;
    private SwitchCompat enableWindowSwitch;
    private View scrollBarLayout;
    private TextView scrollBarText;
    private SwitchCompat safeBrowsingSwitch;
    private SwitchCompat savePasswordSwitch;
    private SwitchCompat incognitoScreenshotSwitch;
    private SwitchCompat enableCookiesSwitch;
    private SwitchCompat restoreLastSwitch;
    private SwitchCompat flashSwitch;
    private SwitchCompat clearPrivateDataSwitch;
    private View module1View;
    private View module2View;
    private View module3View;
    private View module4View;
    private View module5View;
    /**
     * Holds the backup file last picked in showBackupDialog. The restore, send and delete actions
     * all read this field later instead of the listener argument, and restoreFromFile takes its
     * value at the moment it is called.
     */
    private File downloadDirectory;
    private SwitchCompat englishSwitch;
    private ImageView downloadPathArrow;
    /**
     * The package that the system currently resolves as the default browser. It is refreshed in
     * refreshDefaultBrowser and on result 301, and passed to DialogHelper when the default-app
     * settings are opened from onClick.
     */
    private String defaultBrowserPackage;
    private SwitchCompat updateRemindSwitch;
    /**
     * Set to true by edits that require the caller to reload, such as search engine, zoom, images,
     * window and flash. finish always sends it back under the extra "PreferenceChanged". No shown
     * code sets it back to false.
     */
    private boolean preferenceChanged = false;

    private boolean pendingFlag = false;

    private ImageView hasUpdateImage;

    /**
     * Label ids indexed by the stored search-engine index. Readers take the index modulo the array
     * length, so a stored 10 with these 9 entries shows entry 1 instead of going out of bounds.
     */
    private static final int[] searchEngineNames = {org.easyweb.browser.R.string.setting_search_google, org.easyweb.browser.R.string.setting_search_bing, org.easyweb.browser.R.string.setting_search_yahoo, org.easyweb.browser.R.string.setting_search_startpage, org.easyweb.browser.R.string.setting_search_duckduckgo, org.easyweb.browser.R.string.setting_search_baidu, org.easyweb.browser.R.string.setting_search_yandex, org.easyweb.browser.R.string.setting_search_duckduckgo_lite, org.easyweb.browser.R.string.setting_search_chatgpt};

    /**
     * Order matches the list built in showHideToolBarDialog: 0 only address, 1 when scrolling, 2
     * never. The chosen index is stored under "prisario_hide_tool_bar_mode" and reused to pick the
     * label.
     */
    private static final int[] hideToolBarModeNames = {org.easyweb.browser.R.string.hide_tool_bar_only_address, org.easyweb.browser.R.string.hide_tool_bar_when_scroll, org.easyweb.browser.R.string.hide_tool_bar_never};

    /**
     * Order right, left, hide matches the scroll-bar dialog list. The chosen position is stored
     * under "key_scroll_bar_mode", and readers look up the label modulo three.
     */
    private static final int[] scrollBarModeNames = {org.easyweb.browser.R.string.right, org.easyweb.browser.R.string.left, org.easyweb.browser.R.string.hide};

    /**
     * Order title, domain, URL. It is used both to build the dialog list and, modulo its length,
     * to label the stored address-bar display index.
     */
    private static final int[] addressBarDisplayModeNames = {org.easyweb.browser.R.string.address_bar_display_title, org.easyweb.browser.R.string.address_bar_display_domain, org.easyweb.browser.R.string.address_bar_display_url};

    /**
     * Index 0 is the mobile version and index 1 the desktop version, matching the values stored
     * under "prisario_web_view_agent". Its length also sizes the list in showWebAgentDialog.
     */
    private static final int[] mobileDesktopAgentOptions = {org.easyweb.browser.R.string.mobile_version, org.easyweb.browser.R.string.desktop_version};

    private Toolbar toolbar;

    /**
     * Handler() without a looper binds to the looper of the constructing thread, which for an
     * activity is the main thread. onEvent uses it to queue the brightness dialog.
     */
    public final Handler handler = new ActivityHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity reachable. The only message sent, what 0 from onEvent, opens the
     * brightness dialog.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<SettingActivity> activityRef;

        ActivityHandler(SettingActivity settingActivity) {
            this.activityRef = new WeakReference<>(settingActivity);
        }

        @Override 
        public void handleMessage(Message message) {
            SettingActivity settingActivity = this.activityRef.get();
            super.handleMessage(message);
            // After the dialog is shown, the first-show flag is written false, so the check in
            // onEvent fails for every later theme event and the dialog appears once.
            if (message.what == 0) {
                settingActivity.showBrightnessDialog();
                AppPreferences.getInstance().putBoolean("prisario_first_show_night_mode", false);
            }
        }
    }

    /**
     * Reads the enabled flag and the index, falling back to AppConfigHolder defaults. When
     * enabled, the title at index modulo the array length is shown; for example, index 5 with 4
     * titles shows title 1. When disabled, title 0 is shown whatever index is stored.
     */
    private void refreshQuickFlipText() {
        boolean booleanValue = WebPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfigHolder.getInstance().getConfig().quickPageFlipEnabled);
        int i2 = WebPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfigHolder.getInstance().getConfig().quickPageFlipIndex);
        if (booleanValue) {
            TextView textView = this.quickPageFlipText;
            int[] iArr = QuickFlipSettingActivity.SETTING_TITLE_RES_IDS;
            textView.setText(iArr[i2 % iArr.length]);
            return;
        }
        this.quickPageFlipText.setText(QuickFlipSettingActivity.SETTING_TITLE_RES_IDS[0]);
    }

    /**
     * There are three outcomes. Without storage access, the system document-tree picker opens and
     * its result comes back as request 404. With access and a non-empty external root, an
     * internal/external chooser opens. With access but no external root nothing happens, which
     * matches bindViews disabling the row in that case.
     */
    private void chooseDownloadPath() {
        if (!AppSettings.getInstance().hasStorageAccess()) {
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // The picker starts at the URI kept in SdCardPrefs, and the advanced extra asks
                // the picker to show device storage roots.
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(SdCardPrefs.getInstance().getExternalSdcardUri()));
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 404);
                return;
            } catch (Exception e2) {
                Logger.error("SettingActivity", e2);
                return;
            }
        }
        if (!TextUtils.isEmpty(StorageManager.getInstance().getExternalRoot())) {
            ArrayList<String> arrayList = new ArrayList<>(2);
            arrayList.add(getString(org.easyweb.browser.R.string.setting_internal_storage));
            arrayList.add(getString(org.easyweb.browser.R.string.setting_external_storage));
            // Item 1 (external) is preselected when SD storage is enabled, otherwise item 0
            // (internal), matching the order the two labels were added.
            MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, SdCardPrefs.getInstance().isSdStorageEnabled() ? 1 : 0);
            menuDialog.setTitle(getString(org.easyweb.browser.R.string.save_downloaded_files_to)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
                @Override 
                public void onItemClick(int i2) {
                }

                @Override 
                public void onConfirm(int i2) {
                    // Position 0 turns SD storage off and position 1 turns it on. StorageManager
                    // is refreshed before the label is rebuilt, so the label shows the directory
                    // that is now resolved rather than the raw choice.
                    if (i2 != 0) {
                        if (i2 == 1) {
                            SdCardPrefs.getInstance().setSdStorageEnabled(true);
                        }
                    } else {
                        SdCardPrefs.getInstance().setSdStorageEnabled(false);
                    }
                    StorageManager.getInstance().refresh();
                    downloadPathText.setText(BrowserUtils2.getDownloadPathDisplay(SettingActivity.this));
                }

                @Override 
                public void onBindItem(MenuItemHolder menuItemHolder, int i2) {
                }
            });
            menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
            return;
        }
    }

    /**
     * A stored 0 shows the mobile label, and any other value, not only 1, shows the desktop label.
     */
    private void refreshWebAgentText() {
        int defaultWebAgent = WebPrefs.getInstance().getInt("prisario_web_view_agent", 0);
        this.webAgentText.setText(defaultWebAgent == 0 ? org.easyweb.browser.R.string.mobile_version : org.easyweb.browser.R.string.desktop_version);
    }

    /**
     * The list comes straight from addressBarDisplayModeNames, so a list position is also the
     * value stored. Confirming stores it, relabels the row and posts MessageEvent 117 to
     * subscribers.
     */
    private void showAddressBarDisplayDialog() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i2 : addressBarDisplayModeNames) {
            arrayList.add(getResources().getString(i2));
        }
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, AppPreferences.getInstance().getAddressBarDisplay());
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.address_bar_display)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i3) {
            }

            @Override 
            public void onConfirm(int i3) {
                AppPreferences.getInstance().setAddressBarDisplay(i3);
                addressBarDisplayText.setText(addressBarDisplayModeNames[i3 % addressBarDisplayModeNames.length]);
                EventBus.getDefault().post(new MessageEvent(117));
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i3) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * The list has three entries when picture-in-picture is supported and two otherwise, so the
     * stored value 2 can only be chosen on supporting devices. The chosen position is stored as
     * the playback value.
     */
    private void showBackgroundPlaybackDialog(View view) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (PictureInPictureUtil.isSupported(this)) {
            arrayList.add(getString(org.easyweb.browser.R.string.off));
            arrayList.add(getString(org.easyweb.browser.R.string.play_audio_in_background));
            arrayList.add(getString(org.easyweb.browser.R.string.play_video_in_floating_window));
        } else {
            arrayList.add(getString(org.easyweb.browser.R.string.off));
            arrayList.add(getString(org.easyweb.browser.R.string.play_audio_in_background));
        }
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, WebPrefs.getInstance().getBackgroundPlaybackValue());
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.background_playback)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i2) {
            }

            @Override 
            public void onConfirm(int i2) {
                WebPrefs.getInstance().setBackgroundPlaybackValue(i2);
                // After storing, WebViewManager is asked to refresh its settings. The label is
                // then recomputed from the stored value by refreshBackgroundPlaybackText instead
                // of from the chosen position.
                WebViewManager.getInstance().refreshSettings(true);
                refreshBackgroundPlaybackText();
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i2) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * BackupRestoreHelper reports a picked backup file, which opens a popup of restore (0), send
     * (1) and delete (2). Restore and delete each ask for confirmation first; send shares the path
     * at once.
     */
    private void showBackupDialog() {
        BackupRestoreHelper backupRestoreHelper = new BackupRestoreHelper(this);
        backupRestoreHelper.setOnBackupFileListener(new BackupRestoreHelper.OnBackupFileListener() {
            @Override 
            public void onFileSelected(File file) {
                // The file is kept in a field because the nested confirm listeners and
                // restoreFromFile read it later, not the listener parameter.
                downloadDirectory = file;
                PopupMenuDialog popupMenuDialog = new PopupMenuDialog(SettingActivity.this, new int[]{org.easyweb.browser.R.string.restore, org.easyweb.browser.R.string.send, org.easyweb.browser.R.string.delete});
                popupMenuDialog.setItemClickListener(new PopupMenuDialog.ItemClickListener() {
                    @Override 
                    public void onItemClick(int i2) {
                        if (i2 == 0) {
                            ConfirmDialog.DialogBuilder restoreConfirm = BrowserUtils2.newDialogBuilder(SettingActivity.this);
                            restoreConfirm.title = SettingActivity.this.getString(org.easyweb.browser.R.string.restore);
                            restoreConfirm.message = SettingActivity.this.getString(org.easyweb.browser.R.string.restore_confirm_describe);
                            restoreConfirm.negativeText = SettingActivity.this.getString(org.easyweb.browser.R.string.cancel);
                            restoreConfirm.positiveText = SettingActivity.this.getString(org.easyweb.browser.R.string.confirm);
                            restoreConfirm.positiveListener = new DialogInterface.OnClickListener() {
                                @Override 
                                public void onClick(DialogInterface dialogInterface, int i3) {
                                    dialogInterface.dismiss();
                                    restoreFromFile();
                                }
                            };
                            ConfirmDialog.show(SettingActivity.this, restoreConfirm);
                            return;
                        }
                        // Any popup index other than 0, 1 or 2 returns without action.
                        if (i2 != 1) {
                            if (i2 != 2) {
                                return;
                            }
                            ConfirmDialog.DialogBuilder deleteConfirm = BrowserUtils2.newDialogBuilder(SettingActivity.this);
                            deleteConfirm.title = SettingActivity.this.getString(org.easyweb.browser.R.string.delete);
                            deleteConfirm.message = SettingActivity.this.getString(org.easyweb.browser.R.string.delete_confirm_describe);
                            deleteConfirm.negativeText = SettingActivity.this.getString(org.easyweb.browser.R.string.cancel);
                            deleteConfirm.positiveText = SettingActivity.this.getString(org.easyweb.browser.R.string.delete);
                            deleteConfirm.positiveListener = new DialogInterface.OnClickListener() {
                                @Override 
                                public void onClick(DialogInterface dialogInterface, int i3) {
                                    dialogInterface.dismiss();
                                    // Shows the failure toast when no file is held or File.delete
                                    // returns false; otherwise it shows the success toast.
                                    int i4 = (downloadDirectory == null || !downloadDirectory.delete()) ? org.easyweb.browser.R.string.delete_failed : org.easyweb.browser.R.string.delete_success;
                                    ToastUtil.show(SettingActivity.this, i4);
                                }
                            };
                            ConfirmDialog.show(SettingActivity.this, deleteConfirm);
                            return;
                        }
                        SettingActivity settingActivity = SettingActivity.this;
                        // Sharing uses the stored file's path and needs no confirmation.
                        BrowserUtils2.shareFile(settingActivity, settingActivity.downloadDirectory.getPath());
                    }
                });
                popupMenuDialog.show();
            }
        });
        backupRestoreHelper.show();
    }

    private void showBrightnessDialog() {
        new BrightnessDialog(this).show();
    }

    /**
     * The clear-on-exit switch has no checked-change listener (bindViews registers none for it).
     * Its state only changes here, by reading ClearDataDialog.shouldClearOnExit once the dialog
     * reports a result.
     */
    private void showClearPrivateDataDialog() {
        ClearDataDialog clearDataDialog = ClearDataDialog.newInstance();
        clearDataDialog.setListener(new ClearDataDialog.OnDismissCallback() {
            @Override 
            public void onResult(boolean z) {
                clearPrivateDataSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
            }
        });
        clearDataDialog.show(getSupportFragmentManager(), ClearDataDialog.class.getSimpleName());
    }

    /**
     * The stored agent index is preselected. Confirming relabels the row (modulo two), stores the
     * index and posts a MessageEvent set with code 101.
     */
    private void showWebAgentDialog() {
        ArrayList<String> arrayList = new ArrayList<>(mobileDesktopAgentOptions.length);
        arrayList.add(getString(org.easyweb.browser.R.string.mobile_version));
        arrayList.add(getString(org.easyweb.browser.R.string.desktop_version));
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, WebPrefs.getInstance().getInt("prisario_web_view_agent", 0));
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.show_desktop_sites)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i2) {
            }

            @Override 
            public void onConfirm(int i2) {
                webAgentText.setText(mobileDesktopAgentOptions[i2 % mobileDesktopAgentOptions.length]);
                WebPrefs.getInstance().putInt("prisario_web_view_agent", i2);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.set(null, 101);
                EventBus.getDefault().post(messageEvent);
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i2) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * Position 0 is always the built-in downloader. Each registered external app that is installed
     * and enabled is appended, so list position k (k ≥ 1) maps to componentInfoList[k - 1].
     * Example: registry [A not installed, B, C] with C selected gives labels [built-in, B, C] and
     * preselection 2.
     */
    private void showDownloadManagerDialog() {
        String selectedDownloader = WebPrefs.getInstance().getSelectedDownloader();
        PackageManager packageManager = getPackageManager();
        List<DownloaderAppInfo> externalAppInfoList = ExternalAppRegistry.getAll();
        List componentInfoList = new ArrayList<>();
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(getString(org.easyweb.browser.R.string.build_in_downloader));
        // Stays 0, the built-in entry, unless the stored selection matches a listed app.
        int i2 = 0;
        for (int i3 = 0; i3 < externalAppInfoList.size(); i3++) {
            try {
                DownloaderAppInfo externalAppInfo = externalAppInfoList.get(i3);
                PackageInfo packageInfo = packageManager.getPackageInfo(externalAppInfo.getPackageName(), 1);
                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                    componentInfoList.add(externalAppInfo);
                    // Taking the size right after adding gives the list position of this app,
                    // because the built-in label sits ahead of all external entries.
                    if (selectedDownloader.equals(externalAppInfo.getPackageName())) {
                        i2 = componentInfoList.size();
                    }
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // Falls back to the registry's label when the system label is empty, so each
                    // list row has text.
                    arrayList.add(TextUtils.isEmpty(applicationLabel) ? externalAppInfo.getLabel() : applicationLabel.toString());
                }
            } catch (Exception e2) {
                // A package that cannot be looked up, for example because it is not installed, is
                // skipped and the loop continues.
                e2.printStackTrace();
            }
        }
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, i2);
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.download_manager)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i4) {
            }

            @Override 
            public void onConfirm(int i4) {
                downloadManagerText.setText((CharSequence) arrayList.get(i4));
                // Position 0 stores this app's own package name, which refreshDefaultBrowser
                // treats as the built-in downloader.
                WebPrefs.getInstance().setSelectedDownloader(i4 == 0 ? SettingActivity.this.getPackageName() : ((DownloaderAppInfo) componentInfoList.get(i4 - 1)).getPackageName());
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i4) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * Only informs the user: a single confirm button with no listener. In the branch that shows
     * it, onCheckedChanged does not store the flash preference.
     */
    private void showFlashWarning() {
        BrowserUtils2.tintAlertDialog(new AlertDialog.Builder(this).setTitle(org.easyweb.browser.R.string.setting_flash).setMessage(org.easyweb.browser.R.string.setting_flash_warning).setPositiveButton(org.easyweb.browser.R.string.confirm, null).show(), this);
    }

    /**
     * Confirming relabels the row modulo three, stores the index under
     * "prisario_hide_tool_bar_mode" and posts MessageEvent 103.
     */
    private void showHideToolBarDialog() {
        ArrayList<String> arrayList = new ArrayList<>(hideToolBarModeNames.length);
        arrayList.add(getString(org.easyweb.browser.R.string.hide_tool_bar_only_address));
        arrayList.add(getString(org.easyweb.browser.R.string.hide_tool_bar_when_scroll));
        arrayList.add(getString(org.easyweb.browser.R.string.hide_tool_bar_never));
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.hide_tool_bar_mode)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i2) {
            }

            @Override 
            public void onConfirm(int i2) {
                hideToolBarModeText.setText(hideToolBarModeNames[i2 % hideToolBarModeNames.length]);
                AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", i2);
                EventBus.getDefault().post(new MessageEvent(103));
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i2) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * Agreement dialog shown before the SSL-exception screen. Tapping the agree row toggles the
     * checkbox. Confirming while it is unchecked plays the shake animation and leaves the dialog
     * open; once it is checked, confirming dismisses and opens IgnoreSSLErrorActivity.
     */
    private void showIgnoreSslDialog() {
        ConfirmDialog.DialogBuilder sslWarning = BrowserUtils2.newThemedDialogBuilder(this, true);
        sslWarning.title = getString(org.easyweb.browser.R.string.ignore_ssl_error_title);
        sslWarning.negativeText = getString(org.easyweb.browser.R.string.cancel);
        sslWarning.positiveText = getString(org.easyweb.browser.R.string.confirm);
        // Inflated without a parent because the dialog, not an activity layout, hosts the view.
        View warningView = getLayoutInflater().inflate(org.easyweb.browser.R.layout.dialog_ignore_ssl_error_agreement, null);
        sslWarning.contentView = warningView;
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) warningView.findViewById(org.easyweb.browser.R.id.agree_check);
        final View agreeLayout = sslWarning.contentView.findViewById(org.easyweb.browser.R.id.agree_layout);
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        final Animation animationLoadAnimation = AnimationUtils.loadAnimation(this, org.easyweb.browser.R.anim.shake);
        sslWarning.positiveListener = new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialogInterface, int i2) {
                if (!checkBox.isChecked()) {
                    agreeLayout.startAnimation(animationLoadAnimation);
                    return;
                }
                dialogInterface.dismiss();
                IgnoreSSLErrorActivity.start(SettingActivity.this);
            }
        };
        // Theming is applied to the inflated view before showing, so the custom layout matches the
        // current theme.
        ThemeManager.getInstance().applyTo(sslWarning.contentView);
        ConfirmDialog.show(this, sslWarning);
    }

    /**
     * Confirming relabels the row, stores the position under "key_scroll_bar_mode" and posts a
     * ScrollBarModeEvent for subscribers.
     */
    private void showScrollBarDialog() {
        ArrayList<String> arrayList = new ArrayList<>(scrollBarModeNames.length);
        arrayList.add(getString(org.easyweb.browser.R.string.right));
        arrayList.add(getString(org.easyweb.browser.R.string.left));
        arrayList.add(getString(org.easyweb.browser.R.string.hide));
        MenuListBottomDialog menuDialog = MenuListBottomDialog.newInstance(arrayList, WebPrefs.getInstance().getInt("key_scroll_bar_mode", 0));
        menuDialog.setTitle(getString(org.easyweb.browser.R.string.scroll_bar)).setNegativeText(getString(org.easyweb.browser.R.string.cancel)).setPositiveText(getString(org.easyweb.browser.R.string.confirm)).setListener(new MenuListListener() {
            @Override 
            public void onItemClick(int i2) {
            }

            @Override 
            public void onConfirm(int i2) {
                scrollBarText.setText(scrollBarModeNames[i2 % scrollBarModeNames.length]);
                WebPrefs.getInstance().putInt("key_scroll_bar_mode", i2);
                EventBus.getDefault().post(new ScrollBarModeEvent());
            }

            @Override 
            public void onBindItem(MenuItemHolder menuItemHolder, int i2) {
            }
        });
        menuDialog.show(getSupportFragmentManager(), MenuListBottomDialog.class.getSimpleName());
    }

    /**
     * TextSizeDialog reports the new size as a number. The row shows it through the percent format
     * string, and preferenceChanged is set so the caller reloads.
     */
    @SuppressLint({"ResourceAsColor"})
    private void showTextSizeDialog() {
        TextSizeDialog textSizeDialog = new TextSizeDialog();
        textSizeDialog.setListener(new TextSizeDialog.TextSizeListener() {
            @Override 
            public void onSizeChanged(int i2) {
                textSizeText.setText(String.format(SettingActivity.this.getString(org.easyweb.browser.R.string.percent), Integer.valueOf(i2)));
                SettingActivity.this.setPreferenceChanged(true);
            }
        });
        textSizeDialog.show(getSupportFragmentManager(), TextSizeDialog.class.getSimpleName());
    }

    /**
     * Runs from applySystemBars. It sets the back icon, themes the toolbar and tints every switch,
     * then syncs the night switch with ThemeManager.
     */
    private void initToolbar() {
        this.toolbar.setNavigationIcon(org.easyweb.browser.R.drawable.ic_back_24dp);
        ThemeManager.getInstance().applyToToolbar(this.toolbar);
        ThemeDrawables.tintSwitches(this.defaultBrowserSwitch, this.updateRemindSwitch, this.englishSwitch, this.windowSlideSwitch, this.lockPortraitSwitch, this.flipTopSwitch, this.autoAdjustToolbarsSwitch, this.backgroundAudioSwitch, this.controlZoomSwitch, this.pullDownRefreshSwitch, this.incognitoScreenshotSwitch, this.nightModeSwitch, this.noPicSwitch, this.deleteApkSwitch, this.enableWindowSwitch, this.safeBrowsingSwitch, this.flashSwitch, this.clearPrivateDataSwitch, this.savePasswordSwitch, this.enableCookiesSwitch, this.restoreLastSwitch, this.readerModeSwitch);
        // nightModeSwitch is assigned only in bindViews, so it is checked for null before use.
        SwitchCompat switchCompat = this.nightModeSwitch;
        if (switchCompat != null) {
            switchCompat.setChecked(ThemeManager.getInstance().loadNightMode());
        }
    }

    /**
     * Called from onResume, so returning from system settings updates the row. The default-browser
     * row is shown only on devices where isCustomRomDevice is true, and its switch is on when the
     * resolved default is this app. The downloader label is then resolved, and any exception in
     * the whole method is ignored.
     */
    private void refreshDefaultBrowser() {
        try {
            View view = this.defaultBrowserLayout;
            if (view != null && this.defaultBrowserLine != null) {
                if (BrowserUtils2.isCustomRomDevice()) {
                    this.defaultBrowserLayout.setVisibility(View.VISIBLE);
                    this.defaultBrowserLine.setVisibility(View.VISIBLE);
                    String strK = BrowserUtils2.getDefaultBrowserPackage(this);
                    this.defaultBrowserPackage = strK;
                    SwitchCompat switchCompat = this.defaultBrowserSwitch;
                    if (switchCompat != null) {
                        switchCompat.setChecked(getPackageName().equals(strK));
                    }
                } else {
                    view.setVisibility(View.GONE);
                    this.defaultBrowserLine.setVisibility(View.GONE);
                }
            }
            if (this.downloadManagerText == null) {
                return;
            }
            final String selectedDownloader = WebPrefs.getInstance().getSelectedDownloader();
            // Our own package means the built-in downloader, so the label is set without a package
            // lookup.
            if (selectedDownloader.equals(getPackageName())) {
                this.downloadManagerText.setText(org.easyweb.browser.R.string.build_in_downloader);
            } else {
                // The package lookup runs on the light background executor. Every view update goes
                // back through runOnUiThread, because views must only be touched on the main
                // thread.
                BackgroundExecutor.getLightExecutor().execute(new Runnable() {
                    private void resetDownloaderText() {
                        downloadManagerText.setText(org.easyweb.browser.R.string.build_in_downloader);
                    }

                    @Override 
                    public void run() {
                        String label = null;
                        try {
                            PackageManager packageManager = SettingActivity.this.getPackageManager();
                            PackageInfo packageInfo2 = packageManager.getPackageInfo(selectedDownloader, 1);
                            // A downloader that is installed and enabled shows its system label.
                            // One that is missing or disabled makes the stored choice fall back to
                            // the built-in downloader, and the label is then reset.
                            if (packageInfo2 != null && packageInfo2.applicationInfo != null && packageInfo2.applicationInfo.enabled) {
                                CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo2.applicationInfo);
                                if (TextUtils.isEmpty(applicationLabel)) {
                                    DownloaderAppInfo externalAppInfo = ExternalAppRegistry.find(packageInfo2.packageName);
                                    if (externalAppInfo != null) {
                                        label = externalAppInfo.getLabel();
                                    }
                                    // When neither the system nor the registry gives a label, the
                                    // stored choice reverts to built-in, and the UI runnable below
                                    // shows the built-in text.
                                    if (TextUtils.isEmpty(label)) {
                                        WebPrefs.getInstance().setSelectedDownloader(SettingActivity.this.getPackageName());
                                    }
                                } else {
                                    label = applicationLabel.toString();
                                }
                            } else {
                                WebPrefs.getInstance().setSelectedDownloader(SettingActivity.this.getPackageName());
                            }
                            final String str = label;
                            SettingActivity.this.runOnUiThread(new Runnable() {
                                @Override 
                                public void run() {
                                    if (TextUtils.isEmpty(str)) {
                                        resetDownloaderText();
                                    } else {
                                        downloadManagerText.setText(str);
                                    }
                                }
                            });
                        } catch (Exception e2) {
                            // If the lookup throws, for example because the package is not
                            // installed, the choice is also reverted to built-in and the label
                            // reset before the error is logged.
                            WebPrefs.getInstance().setSelectedDownloader(SettingActivity.this.getPackageName());
                            SettingActivity.this.runOnUiThread(new Runnable() {
                                @Override 
                                public final void run() {
                                    resetDownloaderText();
                                }
                            });
                            Logger.error("SettingActivity", e2);
                        }
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Finds every row and switch. Rows are routed to onClick and switches to onCheckedChanged; the
     * five module cards get 24 dp rounded corners. The views are filled from storage, the flash
     * rows are hidden when FeatureFlags asks for it, and any saved scroll position is restored.
     */
    private void bindViews() {
        findViewById(org.easyweb.browser.R.id.setting_text_size).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_search_engine).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_brightness).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.day_night_mode).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_address_bar_display).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_quick_page_flip).setOnClickListener(this);
        View webAgentRow = findViewById(org.easyweb.browser.R.id.setting_web_agent);
        this.webAgentLayout = webAgentRow;
        webAgentRow.setOnClickListener(this);
        this.hideToolBarModeLayout = findViewById(org.easyweb.browser.R.id.hide_tool_bar_mode);
        this.hideToolBarModeLayout.setOnClickListener(this);
        this.scrollBarLayout = findViewById(org.easyweb.browser.R.id.layout_scroll_bar);
        this.scrollBarLayout.setOnClickListener(this);
        View viewFindViewById2 = findViewById(org.easyweb.browser.R.id.setting_download_path_layout);
        this.downloadPathLayout = viewFindViewById2;
        viewFindViewById2.setOnClickListener(this);
        this.downloadPathArrow = (ImageView) this.downloadPathLayout.findViewById(org.easyweb.browser.R.id.setting_download_path_arrow);
        // With storage access already held but no external root there is nothing to choose, so the
        // row is disabled and its arrow hidden. This matches chooseDownloadPath doing nothing in
        // that state.
        if (AppSettings.getInstance().hasStorageAccess() && TextUtils.isEmpty(StorageManager.getInstance().getExternalRoot())) {
            ViewUtils.setEnabled(this.downloadPathLayout, false);
            ViewUtils.setHidden(this.downloadPathArrow, true);
        }
        findViewById(org.easyweb.browser.R.id.setting_download_manager_layout).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.backup_restore).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_privacy).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.notification_search_bar).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_clear_data).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_ignore_ssl_error).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.setting_background_playback).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.clear_private_data_exit_layout).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.feedback).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.rate_for_us).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.share_app).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.check_for_update).setOnClickListener(this);
        this.module1View = findViewById(org.easyweb.browser.R.id.setting_module_1);
        OutlineHelper.setRoundCorner(this.module1View, DensityUtils.dp2px(this, 24.0f));
        this.module2View = findViewById(org.easyweb.browser.R.id.setting_module_2);
        OutlineHelper.setRoundCorner(this.module2View, DensityUtils.dp2px(this, 24.0f));
        this.module3View = findViewById(org.easyweb.browser.R.id.setting_module_3);
        OutlineHelper.setRoundCorner(this.module3View, DensityUtils.dp2px(this, 24.0f));
        this.module4View = findViewById(org.easyweb.browser.R.id.setting_module_4);
        OutlineHelper.setRoundCorner(this.module4View, DensityUtils.dp2px(this, 24.0f));
        this.module5View = findViewById(org.easyweb.browser.R.id.setting_module_5);
        OutlineHelper.setRoundCorner(this.module5View, DensityUtils.dp2px(this, 24.0f));
        this.defaultBrowserLayout = findViewById(org.easyweb.browser.R.id.setting_default_browser_layout);
        this.defaultBrowserLayout.setOnClickListener(this);
        this.defaultBrowserLine = findViewById(org.easyweb.browser.R.id.setting_default_browser_line);
        this.textSizeText = (TextView) findViewById(org.easyweb.browser.R.id.setting_text_size_text);
        this.searchEngineText = (TextView) findViewById(org.easyweb.browser.R.id.setting_search_engine_txt);
        this.webAgentText = (TextView) findViewById(org.easyweb.browser.R.id.setting_web_agent_text);
        this.quickPageFlipText = (TextView) findViewById(org.easyweb.browser.R.id.setting_quick_page_flip_text);
        this.hideToolBarModeText = (TextView) findViewById(org.easyweb.browser.R.id.hide_tool_bar_mode_text);
        this.scrollBarText = (TextView) findViewById(org.easyweb.browser.R.id.text_scroll_bar);
        this.downloadManagerText = (TextView) findViewById(org.easyweb.browser.R.id.setting_download_manager_text);
        this.downloadPathText = (TextView) findViewById(org.easyweb.browser.R.id.setting_download_path_text);
        this.backupRestoreText = (TextView) findViewById(org.easyweb.browser.R.id.backup_restore_text);
        this.backgroundPlaybackText = (TextView) findViewById(org.easyweb.browser.R.id.setting_background_playback_text);
        this.defaultBrowserSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_default_browser);
        this.addressBarDisplayText = (TextView) findViewById(org.easyweb.browser.R.id.setting_address_bar_display_text);
        this.englishSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_switch_english);
        this.englishSwitch.setOnCheckedChangeListener(this);
        this.windowSlideSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_window_slide);
        this.windowSlideSwitch.setOnCheckedChangeListener(this);
        this.lockPortraitSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.lock_portrait_screen);
        this.lockPortraitSwitch.setOnCheckedChangeListener(this);
        this.flipTopSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.flip_top_on_off);
        this.flipTopSwitch.setOnCheckedChangeListener(this);
        this.autoAdjustToolbarsSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.auto_adjust_toolbars_color);
        this.autoAdjustToolbarsSwitch.setOnCheckedChangeListener(this);
        this.backgroundAudioSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.background_audio_playback);
        this.backgroundAudioSwitch.setOnCheckedChangeListener(this);
        this.controlZoomSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.control_zoom);
        this.controlZoomSwitch.setOnCheckedChangeListener(this);
        this.pullDownRefreshSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.pull_down_refresh);
        this.pullDownRefreshSwitch.setOnCheckedChangeListener(this);
        this.nightModeSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_night_mode);
        this.nightModeSwitch.setOnCheckedChangeListener(this);
        this.noPicSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_no_pic);
        this.noPicSwitch.setOnCheckedChangeListener(this);
        this.deleteApkSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.delete_apk_after_installed);
        this.deleteApkSwitch.setOnCheckedChangeListener(this);
        this.enableWindowSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_enable_window);
        this.enableWindowSwitch.setOnCheckedChangeListener(this);
        this.safeBrowsingSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_safe_browsing);
        this.safeBrowsingSwitch.setOnCheckedChangeListener(this);
        this.flashSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_flash);
        this.flashSwitch.setOnCheckedChangeListener(this);
        // No checked-change listener is attached here; showClearPrivateDataDialog resyncs this
        // switch when its dialog reports a result.
        this.clearPrivateDataSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.clear_private_data_exit_switch);
        this.savePasswordSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_save_password);
        this.savePasswordSwitch.setOnCheckedChangeListener(this);
        findViewById(org.easyweb.browser.R.id.setting_password_management).setOnClickListener(this);
        this.incognitoScreenshotSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_allow_screen_shot_in_incognito);
        this.incognitoScreenshotSwitch.setOnCheckedChangeListener(this);
        this.enableCookiesSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_enable_cookies);
        this.enableCookiesSwitch.setOnCheckedChangeListener(this);
        this.restoreLastSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_restore_last);
        this.restoreLastSwitch.setOnCheckedChangeListener(this);
        this.updateRemindSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.update_remind_switch);
        this.updateRemindSwitch.setOnCheckedChangeListener(this);
        this.readerModeSwitch = (SwitchCompat) findViewById(org.easyweb.browser.R.id.setting_reader_mode);
        this.readerModeSwitch.setOnCheckedChangeListener(this);
        this.hasUpdateImage = (ImageView) findViewById(org.easyweb.browser.R.id.has_update);
        // Must run after every view field above is assigned, because refreshAllSettings reads them
        // all.
        refreshAllSettings();
        if (FeatureFlags.hideFlashSetting) {
            findViewById(org.easyweb.browser.R.id.setting_flash_line).setVisibility(View.GONE);
            findViewById(org.easyweb.browser.R.id.setting_flash_layout).setVisibility(View.GONE);
        }
        // Restore the scroll position saved before the language switch recreated the screen
        float f2 = this.savedScrollX;
        if (f2 != -1.0f) {
            float f3 = this.savedScrollY;
            if (f3 != -1.0f) {
                this.parentScrollView.scrollTo((int) f2, (int) f3);
            }
        }
    }

    /**
     * The badge is visible only while the checked update info reports an update.
     */
    private void updateHasUpdateBadge(UpdateInfo aVar) {
        if (aVar.hasUpdate()) {
            this.hasUpdateImage.setVisibility(View.VISIBLE);
        } else {
            this.hasUpdateImage.setVisibility(View.GONE);
        }
    }

    /**
     * The file held in downloadDirectory is handed to ParamCallback now, so a later pick does not
     * change this restore. WebBackupUtils.restoreBackup runs on the IO executor, and its result is
     * shown as a toast.
     */
    private void restoreFromFile() {
        BackgroundExecutor.getIoExecutor().execute(new ParamCallback<SettingActivity, File>(this, this.downloadDirectory) {
            @Override 
            public void onRun(SettingActivity settingActivity, File file) {
                // The restore call is evaluated while the inner callback is built, so it runs on
                // the IO thread; only the toast is posted to the main thread.
                MainThreadHandler.getInstance().post(new ParamCallback<SettingActivity, Boolean>(settingActivity, WebBackupUtils.restoreBackup(file)) {
                    @Override 
                    public void onRun(SettingActivity settingActivity2, Boolean bool) {
                        ToastUtil.show(settingActivity2, bool.booleanValue() ? org.easyweb.browser.R.string.restore_success : org.easyweb.browser.R.string.restore_failed);
                    }
                });
            }
        });
    }

    /**
     * PLAYBACK_ON shows the background-audio label and PLAYBACK_AUTO the floating-window label.
     * Every other value shows "off".
     */
    private void refreshBackgroundPlaybackText() {
        int playbackMode = WebPrefs.getInstance().getBackgroundPlaybackValue();
        if (playbackMode == WebPrefs.PLAYBACK_ON) {
            this.backgroundPlaybackText.setText(org.easyweb.browser.R.string.play_audio_in_background_2);
        } else if (playbackMode == WebPrefs.PLAYBACK_AUTO) {
            this.backgroundPlaybackText.setText(org.easyweb.browser.R.string.play_video_in_floating_window_2);
        } else {
            this.backgroundPlaybackText.setText(org.easyweb.browser.R.string.off);
        }
    }

    /**
     * Copies every stored value into the views. setChecked from code fires onCheckedChanged, but
     * isPressed is false then, so nothing is written back; only AppManager.setUserInteracted runs.
     */
    @SuppressLint({"SetTextI18n"})
    public void refreshAllSettings() {
        this.textSizeText.setText(String.format(getString(org.easyweb.browser.R.string.percent), Integer.valueOf(WebPrefs.getInstance().getTextSize())));
        TextView textView = this.searchEngineText;
        int[] iArr = searchEngineNames;
        // Modulo keeps an out-of-range stored engine index inside the label array.
        textView.setText(iArr[WebPrefs.getInstance().getSearchEngine() % iArr.length]);
        TextView textView2 = this.addressBarDisplayText;
        int[] iArr2 = addressBarDisplayModeNames;
        textView2.setText(iArr2[AppPreferences.getInstance().getAddressBarDisplay() % iArr2.length]);
        refreshWebAgentText();
        refreshQuickFlipText();
        // The stored index is used directly. showHideToolBarDialog only writes positions 0 to 2 of
        // a three-entry list.
        this.hideToolBarModeText.setText(hideToolBarModeNames[AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0)]);
        TextView textView3 = this.scrollBarText;
        int[] iArr3 = scrollBarModeNames;
        textView3.setText(iArr3[WebPrefs.getInstance().getInt("key_scroll_bar_mode", 0) % iArr3.length]);
        this.downloadPathText.setText(BrowserUtils2.getDownloadPathDisplay(this));
        // The backup location is shown as the internal-storage label, a slash and
        // WebBackupUtils.backupFolder.
        this.backupRestoreText.setText(getString(org.easyweb.browser.R.string.setting_internal_storage) + "/" + WebBackupUtils.backupFolder);
        refreshBackgroundPlaybackText();
        this.windowSlideSwitch.setChecked(WebPrefs.getInstance().getBoolean("prisario_side_slip_back_forward", AppConfigHolder.getInstance().getConfig().sideSlipBackForward));
        // The switch is on only when the stored orientation mode is 1, the value the switch writes
        // when turned on.
        this.lockPortraitSwitch.setChecked(AppPreferences.getInstance().getInt("screen_orientation_mode", 0) == 1);
        this.flipTopSwitch.setChecked(WebPrefs.getInstance().getBoolean("prisario_flip_top_on_off", true));
        this.autoAdjustToolbarsSwitch.setChecked(WebPrefs.getInstance().isAutoAdjustToolbarsColor());
        this.backgroundAudioSwitch.setChecked(WebPrefs.getInstance().isBackgroundPlaybackEnabled());
        this.controlZoomSwitch.setChecked(WebPrefs.getInstance().isForceZoom());
        this.pullDownRefreshSwitch.setChecked(WebPrefs.getInstance().isPullDownRefresh());
        this.nightModeSwitch.setChecked(ThemeManager.getInstance().loadNightMode());
        this.englishSwitch.setChecked(AppPreferences.getInstance().isEnglishSwitch());
        // Any non-zero image mode counts as on; the switch itself writes 2 for on and 0 for off.
        this.noPicSwitch.setChecked(WebPrefs.getInstance().getInt("prisario_load_image_mode", 0) != 0);
        this.deleteApkSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
        this.enableWindowSwitch.setChecked(WebPrefs.getInstance().getBoolean("prisario_window_enable", false));
        this.safeBrowsingSwitch.setChecked(WebPrefs.getInstance().isSafeBrowsingEnabled());
        this.flashSwitch.setChecked(WebPrefs.getInstance().getBoolean("prisario_web_flash", true));
        this.clearPrivateDataSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
        this.savePasswordSwitch.setChecked(WebPrefs.getInstance().getBoolean("prisario_save_password", true));
        this.incognitoScreenshotSwitch.setChecked(WebPrefs.getInstance().isAllowScreenShotInTraceless());
        this.enableCookiesSwitch.setChecked(WebPrefs.getInstance().isCookiesEnabled());
        this.restoreLastSwitch.setChecked(WebPrefs.getInstance().isRestoreTraceWeb());
        this.updateRemindSwitch.setChecked(UpdateManager.getInstance().isRemindEnabled());
        this.readerModeSwitch.setChecked(WebPrefs.getInstance().isDetectReadable());
        // The update check answers through a callback, which shows or hides the update badge.
        UpdateManager.getInstance().checkUpdateState(this, updateInfo -> updateHasUpdateBadge(updateInfo));
    }

    public void setPreferenceChanged(boolean z) {
        this.preferenceChanged = z;
    }

    /**
     * The toolbar's back arrow behaves like the system back press. parentScrollView is found
     * before bindViews because bindViews may scroll it.
     */
    @Override 
    protected void initData(Bundle bundle) {
        Toolbar toolbar = (Toolbar) findViewById(org.easyweb.browser.R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });
        this.parentScrollView = (ScrollView) findViewById(org.easyweb.browser.R.id.parent_scrollview);
        bindViews();
    }

    @Override 
    public int getStatusBarColor() {
        // Picks one of two fixed ARGB colours depending on whether night mode is loaded.
        return ThemeManager.getInstance().loadNightMode() ? -300871407 : -591621;
    }

    @Override 
    public void applySystemBars() {
        // The base class applies system bars first, then initToolbar themes the toolbar and
        // switches, so they are re-themed each time this runs.
        super.applySystemBars();
        initToolbar();
    }

    @Override 
    protected int getLayoutId() {
        return org.easyweb.browser.R.layout.activity_setting;
    }

    @Override 
    public void finish() {
        // Always returns RESULT_OK (-1), carrying whether any setting needing a reload was
        // changed, so the caller decides from the extra and not from the result code.
        Intent intent = new Intent();
        intent.putExtra("PreferenceChanged", this.preferenceChanged);
        setResult(-1, intent);
        super.finish();
    }

    @Override 
    public void onPermissionsDenied(int i2, List<String> list) {
        // Only request 3004 is handled. A denial shows the storage-permission dialog built by
        // PermissionDialogs.
        if (i2 == 3004) {
            ConfirmDialog.show(this, PermissionDialogs.buildStoragePermissionDialog(this, 2));
        }
    }

    @Override
    protected boolean beforeSetContentView(Bundle bundle) {
        // Registering before the content view is set lets ThemeChangedEvent reach onEvent from the
        // start. onDestroy unregisters.
        EventBus.getDefault().register(this);
        return super.beforeSetContentView(bundle);
    }

    @Override 
    protected void onActivityResult(int i2, int i3, Intent intent) {
        super.onActivityResult(i2, i3, intent);
        // Request 301 is the default-browser role request. The default is resolved again either
        // way. On RESULT_OK a toast reports failure if another app is still default. A cancel
        // arriving under 500 ms after DialogHelper.lastRoleRequestTime opens
        // DefaultBrowserActivity instead; for example, a request at 1000 ms and a cancel at 1300
        // ms give 300, which is below 500.
        if (i2 == 301) {
            this.defaultBrowserPackage = BrowserUtils2.getDefaultBrowserPackage(this);
            if (i3 == -1) {
                if (!getPackageName().equals(this.defaultBrowserPackage)) {
                    ToastUtil.show(this, org.easyweb.browser.R.string.settings_default_browser_failed);
                    return;
                }
                return;
            } else {
                if (SystemClock.uptimeMillis() - DialogHelper.lastRoleRequestTime < 500) {
                    startActivity(new Intent(this, DefaultBrowserActivity.class));
                }
                return;
            }
        }
        // Request 666 carries a picked backup document. Its content is copied through
        // WebBackupUtils.copyFromUri, then restoreBackupFile restores it. The result code is not
        // checked; a missing intent or URI simply returns. A copy exception shows the
        // restore-failed toast.
        if (i2 == 666) {
            if (intent != null && intent.getData() != null) {
                try {
                    restoreBackupFile(WebBackupUtils.copyFromUri(intent.getData(), this));
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ToastUtil.show(this, org.easyweb.browser.R.string.restore_failed);
                    return;
                }
            }
            return;
        }
        if (i2 == 3005) {
            // On returning with request 3005, the backup dialog opens only if storage permission
            // is now held.
            if (PermissionDialogs.hasStoragePermission(this, "video")) {
                showBackupDialog();
                return;
            }
            return;
        }
        if (i2 == 2000) {
            // Request 2000 marks a preference change only when the launched screen returned
            // RESULT_OK.
            if (i3 == -1) {
                setPreferenceChanged(true);
                return;
            }
            return;
        }
        switch (i2) {
            case 400:
                // On OK the engine label is re-read modulo the array length. preferenceChanged is
                // set even on cancel.
                if (i3 == -1) {
                    TextView textView = this.searchEngineText;
                    int[] iArr = searchEngineNames;
                    textView.setText(iArr[WebPrefs.getInstance().getSearchEngine() % iArr.length]);
                }
                setPreferenceChanged(true);
                return;
            case 401:
                if (i3 == -1) {
                    refreshWebAgentText();
                    return;
                }
                return;
            case 402:
                // The quick-flip label is refreshed for any result code, because
                // refreshQuickFlipText reads the stored values directly.
                refreshQuickFlipText();
                return;
            case 403:
                this.hideToolBarModeText.setText(hideToolBarModeNames[AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0)]);
                return;
            case 404:
                // Request 404 is the document-tree pick started by chooseDownloadPath. When
                // StorageManager accepts the URI, the persistable grant uses flags 3 (read and
                // write) so access lasts across restarts. An exception shows the SD-path failure
                // toast.
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        try {
                            Logger.log("devlog", "Select Storage Uri = : " + data.toString());
                            if (StorageManager.getInstance().setSdcardUri(data)) {
                                getContentResolver().takePersistableUriPermission(data, 3);
                            }
                            this.downloadPathText.setText(BrowserUtils2.getDownloadPathDisplay(this));
                            return;
                        } catch (Exception unused) {
                            ToastUtil.show(this, org.easyweb.browser.R.string.sdcard_path_tip_failed);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Marked as user interaction before the isPressed check, so programmatic setChecked calls
        // also reach this line.
        AppManager.setUserInteracted(true);
        // isPressed separates real touches from the setChecked calls in refreshAllSettings and
        // initToolbar, so only user toggles write preferences.
        if (compoundButton.isPressed()) {
            int id = compoundButton.getId();
            if (id == org.easyweb.browser.R.id.lock_portrait_screen) {
                // Writes 1 for locked and 0 for free, the values refreshAllSettings compares with
                // 1, and applies the orientation at once through OrientationHelper.
                AppPreferences.getInstance().putInt("screen_orientation_mode", z ? 1 : 0);
                OrientationHelper.apply(this, z ? 1 : 0);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_window_slide) {
                WebPrefs.getInstance().putBoolean("prisario_side_slip_back_forward", z);
                setPreferenceChanged(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.flip_top_on_off) {
                WebPrefs.getInstance().putBoolean("prisario_flip_top_on_off", z);
                // Only turning the switch off posts an event (set with 8 and 1202); turning it on
                // just stores the value.
                if (!z) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.set(8, 1202);
                    EventBus.getDefault().post(messageEvent);
                    return;
                }
                return;
            }
            if (id == org.easyweb.browser.R.id.auto_adjust_toolbars_color) {
                WebPrefs.getInstance().setAutoAdjustToolbarsColor(z);
                // Only turning the switch off posts an event (set with 0 and 114); turning it on
                // only stores the flag.
                if (!z) {
                    MessageEvent messageEvent2 = new MessageEvent();
                    messageEvent2.set(0, 114);
                    EventBus.getDefault().post(messageEvent2);
                    return;
                }
                return;
            }
            if (id == org.easyweb.browser.R.id.control_zoom) {
                WebPrefs.getInstance().setForceZoom(z);
                setPreferenceChanged(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.pull_down_refresh) {
                WebPrefs.getInstance().setPullDownRefresh(z);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_night_mode) {
                // The toggle is handed to DelayedAction.start with 2000 ms and the new value. The
                // theme and WebView night mode change only when onSwitch is called back.
                DelayedAction.start(this, 2000L, z, new DelayedAction.SwitchCallback() {
                    @Override 
                    public void onSwitch() {
                        ThemeManager.getInstance().setNightMode(z);
                        WebViewManager.getInstance().applyNightMode();
                    }
                });
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_no_pic) {
                // Stores 2 for "no pictures" and 0 for normal; refreshAllSettings treats any
                // non-zero value as on.
                WebPrefs.getInstance().putInt("prisario_load_image_mode", z ? 2 : 0);
                setPreferenceChanged(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.delete_apk_after_installed) {
                AppPreferences.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", z);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_enable_window) {
                WebPrefs.getInstance().putBoolean("prisario_window_enable", z);
                setPreferenceChanged(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_safe_browsing) {
                WebPrefs.getInstance().setSafeBrowsingEnabled(z);
                setPreferenceChanged(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_flash) {
                // Turning flash on while the package com.adobe.flashplayer is installed shows the
                // warning instead of storing. Every other case stores the value and marks a
                // change.
                if (z && BrowserUtils2.isPackageInstalled(this, "com.adobe.flashplayer")) {
                    showFlashWarning();
                    return;
                } else {
                    WebPrefs.getInstance().putBoolean("prisario_web_flash", z);
                    setPreferenceChanged(true);
                    return;
                }
            }
            if (id == org.easyweb.browser.R.id.setting_save_password) {
                WebPrefs.getInstance().putBoolean("prisario_save_password", z);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_enable_cookies) {
                WebPrefs.getInstance().setCookiesEnabled(z);
                // The cookie choice is both stored and pushed to WebViewSettings, so it takes
                // effect without a reload.
                WebViewSettings.setAcceptCookies(this, z);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_restore_last) {
                WebPrefs.getInstance().setRestoreTraceWeb(z);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_switch_english) {
                // The scroll offsets are saved before the language is applied, so bindViews can
                // restore them when the screen is rebuilt. The stored value is read from the
                // switch, then bookmark widgets are told to refresh.
                this.savedScrollX = this.parentScrollView.getScrollX();
                this.savedScrollY = this.parentScrollView.getScrollY();
                AppPreferences.getInstance().setEnglishSwitch(this.englishSwitch.isChecked());
                LanguageManager.applyLanguage(this);
                BookmarkManager.getInstance().notifyWidgetsChanged(true, true, true);
                return;
            }
            if (id == org.easyweb.browser.R.id.update_remind_switch) {
                UpdateManager.getInstance().setRemindEnabled(z);
                return;
            }
            if (id == org.easyweb.browser.R.id.background_audio_playback) {
                WebPrefs.getInstance().setBackgroundPlayback(z);
                // As in the background playback dialog, WebViewManager refreshes its settings
                // right after the value is stored.
                WebViewManager.getInstance().refreshSettings(true);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_allow_screen_shot_in_incognito) {
                WebPrefs.getInstance().setAllowScreenShotInTraceless(z);
                // applySecureFlag is called right after storing, so the window's screenshot
                // setting is re-evaluated from the new value.
                applySecureFlag();
            } else if (id == org.easyweb.browser.R.id.setting_reader_mode) {
                WebPrefs.getInstance().setDetectReadable(z);
                // Reader-mode detection changes are announced with MessageEvent 118.
                EventBus.getDefault().post(new MessageEvent(118));
            }
        }
    }

    @Override 
    public void onClick(View view) {
        // Throttle.tryAcquire drops taps it rejects, so a fast double tap does not open the same
        // dialog or screen twice.
        if (Throttle.tryAcquire()) {
            int id = view.getId();
            if (id == org.easyweb.browser.R.id.setting_default_browser_layout) {
                // If this app is already default, the system default-app settings open so the user
                // can change it. Otherwise a role request is tried, and if DialogHelper reports it
                // could not be made, the settings open instead.
                if (this.defaultBrowserSwitch.isChecked()) {
                    DialogHelper.openDefaultBrowserSettings(this, false, this.defaultBrowserPackage);
                    return;
                }
                if (!DialogHelper.requestDefaultBrowser(this)) {
                    DialogHelper.openDefaultBrowserSettings(this, true, this.defaultBrowserPackage);
                    return;
                }
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_text_size) {
                showTextSizeDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_search_engine) {
                // Results come back as 400, 402 and 3005 to onActivityResult; other screens here
                // start without a result.
                startActivityForResult(new Intent(this, SearchEngineActivity.class), 400);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_brightness) {
                showBrightnessDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_web_agent) {
                showWebAgentDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.day_night_mode) {
                NightModeActivity.launch(this);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_quick_page_flip) {
                startActivityForResult(new Intent(this, QuickFlipSettingActivity.class), 402);
                return;
            }
            if (id == org.easyweb.browser.R.id.hide_tool_bar_mode) {
                showHideToolBarDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.layout_scroll_bar) {
                showScrollBarDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_download_manager_layout) {
                showDownloadManagerDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_download_path_layout) {
                chooseDownloadPath();
                return;
            }
            if (id == org.easyweb.browser.R.id.backup_restore) {
                // Backups need storage permission. Without it a request is made, and the backup
                // dialog is reopened from onPermissionsGranted (3004) or onActivityResult (3005)
                // once permission exists.
                if (PermissionDialogs.hasStoragePermission(this, "video")) {
                    showBackupDialog();
                    return;
                } else {
                    PermissionDialogs.requestStoragePermission(this, 2);
                    return;
                }
            }
            if (id == org.easyweb.browser.R.id.setting_privacy) {
                startActivity(new Intent(this, PrivacyActivity.class));
                return;
            }
            if (id == org.easyweb.browser.R.id.notification_search_bar) {
                AndroidUtil.start(this, NotificationActivity.class);
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_clear_data) {
                startActivity(new Intent(this, ClearDataActivity.class));
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_ignore_ssl_error) {
                int ignoredSslErrors = WebPrefs.getInstance().getIgnoreSslError();
                // If any of the six checked bits is set in the stored mask, the exception screen
                // opens directly; otherwise the agreement dialog comes first. For example, a mask
                // of 0 shows the dialog and a mask of 4 does not.
                if (BitFlags.hasFlag(ignoredSslErrors, 1) || BitFlags.hasFlag(ignoredSslErrors, 32) || BitFlags.hasFlag(ignoredSslErrors, 16) || BitFlags.hasFlag(ignoredSslErrors, 8) || BitFlags.hasFlag(ignoredSslErrors, 2) || BitFlags.hasFlag(ignoredSslErrors, 4)) {
                    IgnoreSSLErrorActivity.start(this);
                    return;
                } else {
                    showIgnoreSslDialog();
                    return;
                }
            }
            if (id == org.easyweb.browser.R.id.setting_background_playback) {
                showBackgroundPlaybackDialog(view);
                return;
            }
            if (id == org.easyweb.browser.R.id.clear_private_data_exit_layout) {
                showClearPrivateDataDialog();
                return;
            }
            if (id == org.easyweb.browser.R.id.setting_password_management) {
                AutoFillSettingActivity.start(this);
                return;
            }
            if (id == org.easyweb.browser.R.id.feedback) {
                ActivityFeedback.start(this);
                return;
            }
            if (id == org.easyweb.browser.R.id.rate_for_us) {
                AppManager.rateApp(this);
            } else if (id == org.easyweb.browser.R.id.share_app) {
                AppStoreUtils.shareApp(this);
            } else if (id == org.easyweb.browser.R.id.check_for_update) {
                // UpdateManager performs the update check for this activity; the badge itself is
                // only refreshed by refreshAllSettings.
                UpdateManager.getInstance().checkForUpdate(this);
            } else if (id == org.easyweb.browser.R.id.setting_address_bar_display) {
                showAddressBarDisplayDialog();
            }
        }
    }

    @Override 
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override 
    protected void onDestroy() {
        // The isRegistered check keeps unregister from running for an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread. While resumed, with night mode on and the first-show flag still
     * true, a what-0 message is queued. The handler then shows the brightness dialog after this
     * dispatch returns and clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent themeChangedEvent) {
        if (this.resumed && ThemeManager.getInstance().loadNightMode() && AppPreferences.getInstance().getBoolean("prisario_first_show_night_mode", true)) {
            Message messageObtainMessage = this.handler.obtainMessage();
            messageObtainMessage.what = 0;
            this.handler.sendMessage(messageObtainMessage);
        }
    }

    @Override 
    protected void onPause() {
        super.onPause();
        // From here until onResume, onEvent does not queue the brightness dialog.
        this.resumed = false;
    }

    @Override 
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Re-resolves the default browser and the downloader label each time the screen returns to
        // the front, since both can change in other apps.
        refreshDefaultBrowser();
    }

    @Override 
    public void onPermissionsGranted(int i2, List<String> list) {
        // Request 3004 is the storage permission asked for by the backup row; a grant opens the
        // backup dialog right away.
        if (i2 == 3004) {
            showBackupDialog();
        }
    }

    /**
     * Used for backups imported through request 666. A null file returns without a toast.
     * WebBackupUtils.restoreImportedBackup runs on the IO executor, and the result toast is posted
     * to the main thread.
     */
    public void restoreBackupFile(final File file) {
        if (file == null) {
            return;
        }
        BackgroundExecutor.getIoExecutor().execute(new ParamCallback<SettingActivity, File>(this, file) {
            @Override 
            public void onRun(SettingActivity settingActivity, File file2) {
                MainThreadHandler.getInstance().post(new ParamCallback<SettingActivity, Boolean>(settingActivity, WebBackupUtils.restoreImportedBackup(file2)) {
                    @Override 
                    public void onRun(SettingActivity settingActivity2, Boolean bool) {
                        // If the callback hands over no activity, the toast uses the application
                        // from ActivityLifecycleMonitor, so the restore result is still shown.
                        ToastUtil.show(settingActivity2 == null ? ActivityLifecycleMonitor.getInstance().getApplication() : settingActivity2, bool.booleanValue() ? org.easyweb.browser.R.string.restore_success : org.easyweb.browser.R.string.restore_failed);
                    }
                });
            }
        });
    }
}
