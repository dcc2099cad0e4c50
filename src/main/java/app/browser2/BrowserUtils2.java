/*
 * Static helpers shared across the browser UI, grouped around theme styling, file storage and
 * sharing, device queries, the home-page item menu and clean-up on exit. Styling helpers read the
 * current night-mode flag and accent color from ThemeManager on every call, so their results
 * follow a theme switch without any cached state. Storage helpers go through the StorageManager
 * singleton's folder path, URI and isInternal flag, and choose between scoped-storage,
 * FileProvider and plain file paths. A saved screenshot flows from saveBitmapAsImage into
 * addScreenshotTask, which registers a finished entry with DownloadManager and posts a
 * DownloadEvent on EventBus. The home-item menu and the update and speech prompts all build their
 * dialogs through newDialogBuilder.
 */
package app.browser2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import app.adapter.HomePageAdapter;
import org.greenrobot.eventbus.EventBus;
import app.browser.BrowserDatabase;
import dialog.ActivityGuard;
import dialog.ConfirmDialog;
import document.StorageFile;
import app.download2.DownloadManager;
import app.events.DownloadEvent;
import executor.BackgroundExecutor;
import com.prisario.browser.util.AppSettings;
import app.storage.FileInfoUtil;
import app.home.HomePageView;
import media.ArchiveFile;
import model.DownloadInfo;
import app.dialog.HomeMenuPopup;
import app.prefs.BookmarkManager;
import app.prefs.WebPrefs;
import com.prisario.browser.util.DrawableUtil;
import app.sdcard.SdCardPrefs;
import storage.StorageManager;
import theme.ThemeManager;
import app.utils.AppStoreUtils;
import utils.BackgroundUtils;
import app.utils.DensityUtils;
import app.utils.Logger;
import app.utils.SdkVersions;
import app.utils.ViewUtils;
import app.utils.WindowUtils;
import app.search.WebViewManager;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.HomePageItem;
import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.easyweb.browser.R;

/**
 * Has no fields, only static methods, so every call works from the singletons' state at that
 * moment.
 */
public class BrowserUtils2 {
    public static boolean isDayThemeForActivity(BaseActivity baseActivity) {
        // XOR with true negates the flag, so this is simply "not night mode".
        return true ^ ThemeManager.getInstance().loadNightMode();
    }

    public static boolean isLightColor(int color) {
        // Colors with alpha of 128 or less are too transparent to judge and fall back to the
        // theme. Opaque colors count as light only when red, green and blue are each at least 179.
        // With alpha 255, channels 200, 190 and 180 are light, while 200, 190 and 170 are not.
        if (!(Color.alpha(color) <= 128)) {
            return Color.red(color) >= 179 && Color.green(color) >= 179 && Color.blue(color) >= 179;
        }
        return true ^ ThemeManager.getInstance().loadNightMode();
    }

    public static boolean isDayThemeForDialog(BaseActivity baseActivity) {
        return true ^ ThemeManager.getInstance().loadNightMode();
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by density and adds 0.5 before the int cast truncates, which rounds positive
        // results to the nearest pixel: 10.5dp at density 2 gives 21.5, then 21; 1.3dp at density
        // 1.5 gives 2.45, then 2.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static boolean isLargeScreen(Context context) {
        // Masks screenLayout to its low four bits and accepts any value of 4 or more; for example,
        // a screenLayout of 20 masks to 4 and returns true.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 4;
    }

    public static int getHomeItemViewType(HomePageAdapter homePageAdapter, int position, HomePageItem homePageItem) {
        // The header test runs first, so a lone item at position 0 with one header is type 2 even
        // if it is also the last item. With one header, one footer and 10 items, position 0 gives
        // 2, position 9 gives 4 and position 5 gives 3.
        if (homePageAdapter.getHeaderCount() == 1 && position == 0) {
            return 2;
        }
        return (homePageAdapter.getFooterCount() != 1 || position != homePageAdapter.getItemCount() - 1) ? 3 : 4;
    }

    public static ConfirmDialog.DialogBuilder newDialogBuilder(Activity activity) {
        // Uses the main-menu style, which is the variant that also sets lightMode.
        return newThemedDialogBuilder(activity, true);
    }

    public static ConfirmDialog.DialogBuilder newThemedDialogBuilder(Activity activity, boolean mainMenuStyle) {
        ConfirmDialog.DialogBuilder builder = ConfirmDialog.DialogBuilder.create(activity, mainMenuStyle);
        boolean loadNightMode = ThemeManager.getInstance().loadNightMode();
        // Main-menu style picks its own day or night background and records lightMode; the other
        // style uses the shared popup background from getPopupWindowBackground and leaves
        // lightMode untouched.
        if (mainMenuStyle) {
            int backgroundRes = R.drawable.main_menu_dialog_bg_day;
            if (loadNightMode) {
                backgroundRes = R.drawable.main_menu_dialog_bg_night;
            }
            builder.background = ContextCompat.getDrawable(activity, backgroundRes);
            builder.lightMode = !loadNightMode;
        } else {
            builder.background = ContextCompat.getDrawable(activity, getPopupWindowBackground());
        }
        builder.cancelable = true;
        // The positive button text is -1, which is opaque white, drawn on the accent-colored
        // background set below.
        builder.positiveTextColor = -1;
        // Negative and neutral text share one color that depends only on night mode, the same pair
        // applyTextStyle uses.
        int buttonTextColor = loadNightMode ? 1308622847 : -1728053248;
        builder.negativeTextColor = buttonTextColor;
        builder.neutralTextColor = buttonTextColor;
        builder.titleColor = ThemeManager.getInstance().getTitleColor();
        builder.messageColor = ThemeManager.getInstance().getTitleColor();
        builder.layoutId = R.layout.browser_project_material_dialog_layout;
        builder.useCustomButtons = true;
        // The negative and neutral buttons share the fill and pressed colors that
        // createButtonBackground also uses. The positive button is filled with the current accent
        // color, matching createAccentBackground.
        int pressedColor = loadNightMode ? 872415231 : 637534208;
        int normalColor = loadNightMode ? 452984831 : -986896;
        builder.positiveBackground = BackgroundUtils.createRoundRipple(ThemeManager.getInstance().getAccentColor(), 872415231, 1000.0f);
        builder.negativeBackground = BackgroundUtils.createRoundRipple(normalColor, pressedColor, 1000.0f);
        builder.neutralBackground = BackgroundUtils.createRoundRipple(normalColor, pressedColor, 1000.0f);
        builder.dimAmount = 0.5f;
        return builder;
    }

    public static int getThemeStyle() {
        return ThemeManager.getInstance().loadNightMode() ? R.style.ThemeNight : R.style.ThemeDay;
    }

    public static int getDefaultThemeStyle() {
        return R.style.ThemeDayDefaultColor;
    }

    public static boolean isCustomRomDevice() {
        // A supported SDK version short-circuits to true before the manufacturer and brand are
        // checked.
        if (SdkVersions.isSupported()) {
            return true;
        }
        String upperCase = Build.MANUFACTURER.toUpperCase();
        String upperCase2 = Build.BRAND.toUpperCase();
        // Huawei devices count only when the EMUI major version is above 4; getEmuiVersion returns
        // -1 on any failure, so an unreadable version yields false.
        if (!"HUAWEI".equalsIgnoreCase(upperCase) && !"HUAWEI".equalsIgnoreCase(upperCase2)) {
            // contains is a substring test on the star-delimited list, so "LGE" or "HTC" match,
            // and so would a fragment of a listed name, such as "SUNG".
            if (!"***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(upperCase) && !"***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(upperCase2)) {
                if ("OPPO".equalsIgnoreCase(upperCase) || "OPPO".equalsIgnoreCase(upperCase2)) {
                }
                return false;
            }
            return true;
        }
        return getEmuiVersion() > 4;
    }

    @SuppressLint("WrongConstant")
    public static String getDefaultBrowserPackage(Context context) {
        // On API 29 and later, if this app holds the browser role it is reported directly, without
        // resolving any intent.
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable("android.app.role.BROWSER") && roleManager.isRoleHeld("android.app.role.BROWSER")) {
                return context.getPackageName();
            }
        }
        // Otherwise the package is resolved from a generic browsable http VIEW intent; an empty
        // string comes back when nothing resolves.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setDataAndType(Uri.parse("http://"), null);
        ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, 65536);
        return resolveActivity == null ? "" : resolveActivity.activityInfo.packageName;
    }

    public static int getThemeTitleRes(String str) {
        return R.string.theme;
    }

    public static int getWallpaperTitleRes(int index) {
        return R.string.default_wallpaper;
    }

    public static void clearDataOnExit(Activity activity) {
        // Every clear-on-exit option defaults to false, so nothing is cleared unless the user
        // enabled it. Open-tab history is cleared only when neither restore-trace setting is on,
        // because those settings need the tabs to survive exit.
        if (AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false)
                && !WebPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", false)
                && !WebPrefs.getInstance().isRestoreTraceWeb()) {
            WebViewManager.getInstance().clearHistory();
        }
        if (AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false)) {
            BookmarkManager.getInstance().clearHistory();
        }
        if (AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false)) {
            BrowserDatabase.getInstance().clearSearchHistory();
        }
        // Cookies are removed only when password saving is explicitly off; that preference
        // defaults to true, so the cookies stay by default.
        if (AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false)
                && !WebPrefs.getInstance().getBoolean("prisario_save_password", true)) {
            try {
                CookieManager instance = CookieManager.getInstance();
                // The sync manager instance is created before removing cookies. Any exception is
                // swallowed, so a cookie failure does not stop the steps that follow.
                CookieSyncManager.createInstance(activity);
                instance.removeAllCookie();
            } catch (Exception unused) {
            }
        }
        if (AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)) {
            WebViewManager.getInstance().clearCache();
        }
        if (AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false)) {
            // Clears both the WebView's geolocation grants and the location list kept by
            // BookmarkManager.
            GeolocationPermissions.getInstance().clearAll();
            BookmarkManager.getInstance().clearLocations();
        }
        if (AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false)) {
            DownloadManager.getInstance().clearTasks();
        }
    }

    /**
     * The chosen image comes back to the activity's onActivityResult under requestCode. If no
     * gallery app can handle the intent, the exception is ignored and nothing happens.
     */
    public static void pickImageFromGallery(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent("android.intent.action.PICK", null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception unused) {
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 under the name str and returns the resulting file,
     * or null when the target cannot be prepared. When addTask is set, the saved file is also
     * listed as a finished download.
     */
    public static File saveBitmapAsImage(Bitmap bitmap, String str, boolean addTask) {
        OutputStream outputStream;
        // The scoped-storage path needs both API 30+ and the app setting; it writes straight into
        // the public Downloads directory with no temporary copy.
        if (Build.VERSION.SDK_INT >= 30 && AppSettings.getInstance().isScopedStorage()) {
            String str2 = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + str;
            ArchiveFile archiveFile = new ArchiveFile(str2);
            // A MediaStore entry is inserted only when the file does not exist yet; an empty or
            // null result from insert means no entry was created, so the method returns null.
            if (!archiveFile.getFile().exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                contentValues.put("_display_name", str);
                if (TextUtils.isEmpty(archiveFile.insert(contentValues))) {
                    return null;
                }
            }
            try {
                outputStream = archiveFile.openOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                if (addTask) {
                    // The task size is the file length read after the stream is closed, so it
                    // reflects the written JPEG.
                    addScreenshotTask(str, archiveFile.getFile().getPath(), archiveFile.getFile().length());
                }
            } catch (IOException unused) {
            }
            return archiveFile.getFile();
        }
        // The legacy path always writes to a fixed temporary folder first and returns null if that
        // folder cannot be created.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebBrowser/Image/");
        if (file.exists() || file.mkdirs()) {
            File file2 = new File(file, str);
            try {
                outputStream = new FileOutputStream(file2);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                // Without addTask, the temporary file itself is the result and no copy is made.
                if (!addTask) {
                    return file2;
                }
                File file3 = new File(StorageManager.getInstance().getFolderPath(), str);
                // Any existing file with the same name in the download folder is removed first; if
                // it cannot be deleted, the method returns null rather than copying next to it.
                if (StorageManager.getInstance().isInternal) {
                    if (file3.exists() && !file3.delete()) {
                        return null;
                    }
                } else {
                    // Non-internal storage is reached through a StorageFile built from the
                    // folder's path and content URI, since a plain File delete is not used there.
                    StorageFile storageFile = FileInfoUtil.createFile(
                            file3,
                            false,
                            StorageManager.getInstance().getFolderPath(),
                            StorageManager.getInstance().getFolderUri(),
                            "*/*");
                    if (storageFile.exists() && !storageFile.delete()) {
                        return null;
                    }
                }
                // The task is registered with the copied file's path and length, not with the
                // temporary file's.
                StorageManager.getInstance().copyFile(file2.getPath(), file3.getPath(), false);
                addScreenshotTask(str, file3.getPath(), file3.length());
                // A failed delete of the temporary file is only logged; the copied file is still
                // returned.
                if (file2.delete()) {
                    return file3;
                }
                Logger.log("debuglog", "截图临时文件删除失败");
                return file3;
            } catch (Exception unused2) {
                return null;
            }
        }
        return null;
    }

    public static void tintAlertDialog(AlertDialog alertDialog, Context context) {
        // The title and message views exist only once the dialog has been created or shown; before
        // that the lookups return null and only the window background is changed.
        TextView textView = (TextView) alertDialog.findViewById(R.id.alertTitle);
        if (textView != null) {
            textView.setTextColor(ThemeManager.getInstance().getTitleColor());
        }
        TextView textView2 = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textView2 != null) {
            textView2.setTextColor(ThemeManager.getInstance().getTitleColor());
        }
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, getPopupWindowBackground()));
        }
    }

    public static void applyRippleEffect(Context context, View view) {
        // With no content and no mask layer, the ripple is unbounded and spreads to the 44dp
        // radius set below rather than being clipped to the view.
        RippleDrawable rippleDrawable = new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_ripple)), null, null);
        rippleDrawable.setRadius(DensityUtils.dp2px(context, 44.0f));
        ViewUtils.setBackground(view, rippleDrawable);
    }

    // 根据夜间模式和多窗口状态设置状态栏样式与颜色
    public static void updateStatusBarTheme(MainActivity mainActivity, boolean onlyInMultiWindow) {
        int currentColor;
        boolean lightStatusBar;
        // With onlyInMultiWindow true, the method does nothing unless the activity is in
        // multi-window mode.
        if (mainActivity.isMultiWindowActive() || !onlyInMultiWindow) {
            boolean loadNightMode = ThemeManager.getInstance().loadNightMode();
            // Night mode always gives a dark-icon-off bar; in day mode a full-window activity
            // always gets light status-bar icons, while multi-window follows the theme config's
            // isLightTheme.
            if (!loadNightMode) {
                if (mainActivity.isMultiWindowActive()) {
                    lightStatusBar = ThemeManager.getInstance().getConfig().isLightTheme();
                } else {
                    lightStatusBar = true;
                }
            } else {
                lightStatusBar = false;
            }
            WindowUtils.setLightStatusBar(mainActivity, lightStatusBar);
            // Full-window mode paints the bar with the theme's default background; multi-window
            // uses 0, a fully transparent color.
            if (!mainActivity.isMultiWindowActive()) {
                currentColor = ThemeManager.getInstance().getDefaultBackground();
            } else {
                currentColor = 0;
            }
            WindowUtils.setStatusBarColor(mainActivity, currentColor, lightStatusBar);
        }
    }

    public static void shareImage(Context context, String str) {
        File file = new File(str);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // On API 24 and later the path must lie under a root configured for the FileProvider;
        // getUriForFile throws otherwise, and this call is outside the try below.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
            intent.addFlags(3);
        }
        // Below API 24 no provider URI is made, so a plain file URI is shared instead.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("image/*");
        try {
            context.startActivity(intent);
        } catch (Exception unused) {
        }
    }

    public static void showHomeItemMenu(HomePageView homePageView, HomePageAdapter.PageViewHolder pageViewHolder, int position) {
        // The array order fixes the click indices: 0 edit, 1 delete, 2 new tab, 3 incognito tab, 4
        // change icon.
        int[] iArr = {R.string.edit, R.string.delete, R.string.new_tab, R.string.incognito_tab, R.string.change_icon};
        HomeMenuPopup homeMenuPopup = new HomeMenuPopup(homePageView.activity, iArr);
        homeMenuPopup.setDismissListener(new HomeMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        homeMenuPopup.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // pendingUrl is set before any branch runs, because the new-tab and incognito
                // branches read it rather than the item.
                homePageView.pendingUrl = homePageView.adapter.getItem(position).getUrl();
                if (index != 0) {
                    if (index == 1) {
                        HomePageItem item = homePageView.adapter.getItem(position);
                        ConfirmDialog.DialogBuilder newDialogBuilder = BrowserUtils2
                                .newDialogBuilder(homePageView.activity);
                        newDialogBuilder.title = homePageView.activity.getString(R.string.delete);
                        newDialogBuilder.message = String.format(
                                homePageView.activity.getString(R.string.delete_home_item),
                                item.getTitle());
                        newDialogBuilder.negativeText = homePageView.activity.getString(R.string.cancel);
                        newDialogBuilder.positiveText = homePageView.activity.getString(R.string.delete);
                        newDialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The dialog closes first; the database delete then runs on a
                                // background thread while the adapter is updated at once, so the
                                // list does not wait for storage.
                                dialogInterface.dismiss();
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BrowserDatabase.getInstance().deleteHomePage(item);
                                    }
                                });
                                homePageView.adapter.removeItem(item);
                                homePageView.adapter.notifyDataSetChanged();
                            }
                        };
                        ConfirmDialog.show(homePageView.activity, newDialogBuilder);
                    } else if (index == 2) {
                        // Opens the stored URL in a normal (non-incognito) new tab.
                        homePageView.openInNewTab(false, homePageView.pendingUrl);
                    } else if (index == 3) {
                        // Opens pendingUrl, which was set above, in an incognito tab.
                        homePageView.openPendingUrl(true);
                    } else if (index == 4) {
                        HomePageItem item1 = homePageView.adapter.getItem(position);
                        // The item is kept in pendingItem before photo selection starts, because
                        // the chosen image arrives later through a separate callback.
                        homePageView.pendingItem = item1;
                        homePageView.activity.getPresenter().selectPhoto();
                    }
                } else {
                    // The edit screen's result comes back to the activity's onActivityResult under
                    // request code 204.
                    Intent intent = new Intent(homePageView.activity, HomeItemEditActivity.class);
                    homePageView.activity.startActivityForResult(intent, 204);
                }
            }
        });
        View view = pageViewHolder.itemView;
        // The popup opens near the item's bottom-right corner, as computed by getPopupLocation.
        homeMenuPopup.showAt(view, getPopupLocation(homePageView.activity, view));
    }

    public static void showUpdateDialog(Activity activity) {
        ConfirmDialog.DialogBuilder newDialogBuilder = newDialogBuilder(activity);
        // The tag gives this dialog a fixed identity inside ConfirmDialog.
        newDialogBuilder.tag = "UpdateVersion";
        newDialogBuilder.title = activity.getString(R.string.update_for_resource);
        newDialogBuilder.message = activity.getString(R.string.update_for_resource_msg);
        newDialogBuilder.positiveText = activity.getString(R.string.update_now);
        newDialogBuilder.negativeText = activity.getString(R.string.cancel);
        newDialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // ActivityGuard is reset before leaving for the store, and the store URL is built
                // from this app's own package name.
                ActivityGuard.reset();
                Context context = activity;
                AppStoreUtils.openStoreUrl(context, AppStoreUtils.buildStoreUrl(context.getPackageName()));
            }
        };
        ConfirmDialog.show(activity, newDialogBuilder);
    }

    public static void startVoiceRecognition(Activity activity, int requestCode, Fragment fragment) {
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.PROMPT",
                    activity.getString(R.string.starting_speech));
            // A non-null fragment takes precedence, so the result goes to the fragment's
            // onActivityResult instead of the activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception unused) {
            // Any failure to start recognition, such as no app handling the action, shows a dialog
            // that offers a store page for a speech app.
            ConfirmDialog.DialogBuilder newDialogBuilder = newDialogBuilder(activity);
            newDialogBuilder.title = activity.getString(R.string.tips);
            newDialogBuilder.message = activity.getString(R.string.download_speech);
            newDialogBuilder.negativeText = activity.getString(R.string.cancel);
            newDialogBuilder.positiveText = activity.getString(R.string.download);
            newDialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    activity.startActivity(
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                }
            };
            newDialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
            ConfirmDialog.show(activity, newDialogBuilder);
        }
    }

    /**
     * Records an existing file as an already-finished download so it shows in the download list
     * beside real downloads.
     */
    private static void addScreenshotTask(String str, String str2, long length) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = "Screenshot";
        // The tag is unique only per millisecond; two calls in the same millisecond would produce
        // equal tags.
        downloadInfo.tag = "Screenshot_" + System.currentTimeMillis();
        downloadInfo.folderPath = StorageManager.getInstance().getFolderPath();
        downloadInfo.fileName = str;
        downloadInfo.filePath = str2;
        downloadInfo.totalSize = length;
        // currentSize equal to totalSize and progress 1.0 present the entry as complete from the
        // start.
        downloadInfo.currentSize = length;
        downloadInfo.progress = 1.0f;
        downloadInfo.status = 5;
        downloadInfo.finishTime = System.currentTimeMillis();
        ProgressExtra1 progressExtra1 = new ProgressExtra1(downloadInfo.tag);
        progressExtra1.mMimeType = "image/jpeg";
        // The extra carries the folder's absolute path and content URI, which
        // createOpenFileIntentWithType reads later to build the open URI.
        progressExtra1.mFolderAbsolutePath = StorageManager.getInstance().getFolderPath();
        progressExtra1.mFolderContentUri = StorageManager.getInstance().getFolderUri();
        downloadInfo.extra = progressExtra1;
        // The task is added before the event is posted, so subscribers reacting to the
        // DownloadEvent can already find it in DownloadManager.
        DownloadManager.getInstance().addTask(downloadInfo);
        EventBus.getDefault().post(new DownloadEvent(downloadInfo));
    }

    public static void tintCheckBox(View view) {
        // Views that are not CheckBoxes are ignored, and nothing changes if either drawable fails
        // to load.
        if (view instanceof CheckBox) {
            Drawable checkedDrawable = DrawableUtil.getDrawable(view.getContext(), R.drawable.vector_checkbox_checked);
            Drawable uncheckDrawable = DrawableUtil.getDrawable(view.getContext(), R.drawable.vector_checkbox_uncheck);
            if (checkedDrawable != null && uncheckDrawable != null) {
                checkedDrawable.setTint(ThemeManager.getInstance().getAccentColor());
                boolean loadNightMode = ThemeManager.getInstance().loadNightMode();
                // The unchecked box is tinted -1, opaque white, at night and a fixed grey by day;
                // the checked box always uses the accent color.
                int uncheckColor = -1;
                if (!loadNightMode) {
                    uncheckColor = -3355444;
                }
                uncheckDrawable.setTint(uncheckColor);
                StateListDrawable stateListDrawable = new StateListDrawable();
                // A state set holding 0 matches any state, so it acts as the fallback; the checked
                // entry must be added first, or the fallback would win every time.
                stateListDrawable.addState(new int[] { 16842912 }, checkedDrawable);
                stateListDrawable.addState(new int[] { 0 }, uncheckDrawable);
                ((CheckBox) view).setButtonDrawable(stateListDrawable);
                // Clearing the background leaves the state-list button as the only thing drawn.
                view.setBackground(null);
            }
        }
    }

    public static void applyTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        // Uses the same night and day text colors as the negative and neutral dialog buttons, on
        // the same neutral pill background.
        int textColor = ThemeManager.getInstance().loadNightMode() ? 1308622847 : -1728053248;
        textView.setTextColor(textColor);
        textView.setBackground(createButtonBackground());
    }

    public static void applyAccentTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        int accentColor = ThemeManager.getInstance().getAccentColor();
        textView.setTextColor(accentColor);
        // The fill is the accent color at alpha 52 of 255, about 20 percent, with the theme's
        // pressed color for the ripple.
        textView.setBackground(BackgroundUtils.createRoundRipple(
                ColorUtils.setAlphaComponent(accentColor, 52),
                ThemeManager.getInstance().loadNightMode() ? 872415231 : 637534208, 1000.0f));
    }

    public static void applyWhiteTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        // White text over the accent background, the same look as the positive dialog button.
        textView.setTextColor(-1);
        textView.setBackground(createAccentBackground());
    }

    public static boolean isPackageInstalled(Context context, String str) {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that, or any
            // other failure, into false.
            if (context.getPackageManager().getPackageInfo(str, 0) != null) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    @SuppressLint("PrivateApi")
    public static int getEmuiVersion() {
        try {
            // Reads the system property through reflection on android.os.SystemProperties.get,
            // because that class is not part of the public SDK.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String str = (String) cls
                    .getDeclaredMethod("get", String.class)
                    .invoke(cls, "ro.build.version.emui");
            // Takes the text between the first underscore and the first dot. For example,
            // "EmotionUI_5.0" gives "5" and returns 5; with no underscore the start is 0, so "9.1"
            // gives 9. A missing property, or one with no dot, throws, and the catch returns -1.
            return Integer.valueOf(str.substring(str.indexOf("_") + 1, str.indexOf(".")));
        } catch (Exception unused) {
            return -1;
        }
    }

    public static int getPopupWindowBackground() {
        // Shared by newThemedDialogBuilder's non-main style and by tintAlertDialog, so both follow
        // the same theme background.
        return ThemeManager.getInstance().loadNightMode() ? R.drawable.popup_window_bg_night
                : R.drawable.popup_window_bg_day;
    }

    public static int[] getPopupLocation(Context context, View view) {
        int[] iArr = new int[2];
        // Starts from the view's on-screen top-left and moves to 40dp in from its bottom-right
        // corner. For a view at (100, 200) that is 300 by 120 pixels, with 40dp equal to 120
        // pixels, the result is (280, 200).
        view.getLocationOnScreen(iArr);
        iArr[0] += view.getWidth() - DensityUtils.dp2px(context, 40.0f);
        iArr[1] += view.getHeight() - DensityUtils.dp2px(context, 40.0f);
        return iArr;
    }

    public static Drawable createRoundedRipple(int color, int rippleColor, float radius, boolean topLeft, boolean topRight,
            boolean bottomRight, boolean bottomLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // setCornerRadius rounds all four corners of the visible fill whatever the flags; the
        // flags only shape the mask layer built below.
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        // The array holds x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. With only topLeft and bottomLeft set and a radius of 8, it becomes
        // {8,8,0,0,0,0,8,8}.
        float[] fArr = new float[8];
        if (topLeft) {
            fArr[0] = radius;
            fArr[1] = radius;
        }
        if (topRight) {
            fArr[2] = radius;
            fArr[3] = radius;
        }
        if (bottomRight) {
            fArr[4] = radius;
            fArr[5] = radius;
        }
        if (bottomLeft) {
            fArr[6] = radius;
            fArr[7] = radius;
        }
        // The mask confines the ripple to the round rectangle, so unflagged corners ripple square.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), gradientDrawable,
                new ShapeDrawable(new RoundRectShape(fArr, null, null)));
    }

    public static long getExternalAvailableBytes() {
        String externalStorageState = Environment.getExternalStorageState();
        // The negative results tell the cases apart: -2 while storage is being checked, -1 when it
        // is not mounted, and -3 when StatFs fails.
        if ("checking".equals(externalStorageState)) {
            return -2L;
        }
        if (!"mounted".equals(externalStorageState)) {
            return -1L;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Free bytes are available blocks times block size; 1,000 blocks of 4096 bytes give
            // 4,096,000.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception unused) {
            return -3L;
        }
    }

    public static Drawable createButtonBackground() {
        // Night mode is read twice, once for the fill and once for the pressed color, with the
        // same pairs as the dialog's negative and neutral buttons.
        return BackgroundUtils.createRoundRipple(
                ThemeManager.getInstance().loadNightMode() ? 452984831 : -986896,
                ThemeManager.getInstance().loadNightMode() ? 872415231 : 637534208, 1000.0f);
    }

    public static Intent createOpenFileIntent(Context context, DownloadInfo downloadInfo) {
        // Uses the wildcard type, leaving the receiving app to work out the file's type.
        return createOpenFileIntentWithType(context, downloadInfo, "*/*");
    }

    public static Intent createOpenFileIntentWithType(Context context, DownloadInfo downloadInfo, String str) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // Scoped storage always shares through the FileProvider, whatever the API level.
        if (AppSettings.getInstance().isScopedStorage()) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities),
                    new File(downloadInfo.filePath));
        } else if (AppSettings.getInstance().isInternalPath(downloadInfo.filePath)) {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities),
                        new File(downloadInfo.filePath));
            }
            if (uri == null) {
                uri = Uri.parse("file://" + downloadInfo.filePath);
            }
        } else {
            // Paths elsewhere, such as external storage, are resolved through FileInfoUtil, using
            // the folder path and URI saved in ProgressExtra1 when present and empty strings
            // otherwise.
            Object obj = downloadInfo.extra;
            if (obj instanceof ProgressExtra1) {
                ProgressExtra1 progressExtra1 = (ProgressExtra1) obj;
                uri = FileInfoUtil
                        .fromFile(new File(downloadInfo.filePath), progressExtra1.mFolderAbsolutePath, progressExtra1.mFolderContentUri)
                        .getUri();
            } else {
                uri = FileInfoUtil.fromFile(new File(downloadInfo.filePath), "", "").getUri();
            }
        }
        // The grant flags are added in every branch, so the receiving app can open whichever URI
        // was built.
        intent.addFlags(3);
        intent.setDataAndType(uri, str);
        return intent;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // File URIs are answered directly from their path, without querying a provider.
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            // Asks the content provider for the _data column; a null cursor or a missing column
            // gives null.
            String[] strArr = { "_data" };
            cursor = context.getContentResolver().query(uri, strArr, null, null, null);
            if (cursor == null) {
                return null;
            }
            // On an empty result, getString fails and the catch below returns null after closing
            // the cursor.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(strArr[0]);
            if (columnIndex == -1) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            String string = cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
            return string;
        } catch (Exception unused) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static Drawable createAccentBackground() {
        // Identical to the positive dialog button background, so accent buttons outside dialogs
        // match it.
        return BackgroundUtils.createRoundRipple(ThemeManager.getInstance().getAccentColor(), 872415231, 1000.0f);
    }

    public static Drawable createAccentRipple() {
        // A flat rounded rectangle in the accent color at alpha 128, with no pressed ripple.
        return BackgroundUtils.createRoundRect(1000.0f, ColorUtils.setAlphaComponent(ThemeManager.getInstance().getAccentColor(), 128));
    }

    public static String getDownloadPathDisplay(Context context) {
        // Under scoped storage the shown location is a fixed label plus the Downloads directory
        // name, chosen only by whether SD storage is enabled.
        if (AppSettings.getInstance().isScopedStorage()) {
            if (SdCardPrefs.getInstance().isSdStorageEnabled()) {
                return context.getString(R.string.setting_external_storage) + "/"
                        + Environment.DIRECTORY_DOWNLOADS;
            }
            return context.getString(R.string.setting_internal_storage) + "/"
                    + Environment.DIRECTORY_DOWNLOADS;
        }
        // Refreshing first makes sure isInternal and the relative path reflect the current storage
        // choice.
        StorageManager.getInstance().refresh();
        // The stored relative path is URL-encoded, so a value such as "Download%2FWeb" displays as
        // "Download/Web".
        String decode = URLDecoder.decode(StorageManager.getInstance().getRelativePath());
        if (StorageManager.getInstance().isInternal) {
            return context.getString(R.string.setting_internal_storage) + "/" + decode;
        }
        return context.getString(R.string.setting_external_storage) + "/" + decode;
    }

    public static String formatDate(long time) {
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared across
        // threads; it uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Sends the file to another app (a chooser of the apps that take it), shared through the
     * FileProvider with a read grant.
     */
    public static void shareFile(Context context, String path) {
        File file = new File(path);
        // The path must lie under a root configured for the FileProvider; getUriForFile throws
        // otherwise, before the try below.
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        // An Activity can start the chooser in its own task; any other context needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Failures to start the chooser are ignored, so the call returns quietly when nothing
            // can receive the file.
            context.startActivity(chooser);
        } catch (Exception unused) {
        }
    }
}
