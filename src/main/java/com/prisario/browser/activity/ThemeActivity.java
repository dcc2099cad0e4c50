/*
 * Lets the user choose a browser theme from three grids (wallpapers, defaults and color skins) and
 * add new custom skins made from a picked image. Each choice writes a style name and color index
 * into the ThemeManager singleton, then refreshes the check state of all three adapters. Adding a
 * skin goes from the image picker to the crop screen to onActivityResult, which stores the cropped
 * file path in BrowserDatabase and reloads the wallpaper list. The wallpaper list is built on
 * BackgroundExecutor and applied through MainThreadHandler, and that posted step uses
 * wallpaperAdapter and wallpaperRecycler, which initData creates.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.utils.MainThreadHandler;
import app.utils.Throttle;
import app.utils.CollectionUtils;
import app.utils.ToastUtil;
import app.utils.FileUtils2;
import app.utils.ActivityLifecycleMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.PopupMenuDialog;

import com.prisario.browser.util.AppSettings;

import app.browser2.PermissionDialogs;
import app.browser2.BrowserUtils;
import app.browser2.ViewHelper;

import app.browser.BrowserDatabase;
import theme.ThemeManager;
import executor.BackgroundExecutor;
import callback.ParamCallback;
import device.DeviceStateUtil;
import dialog.ConfirmDialog;
import manager.AppManager;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;

import org.easyweb.browser.R;

public class ThemeActivity extends WebBaseActivity {

    /**
     * Folder for cropped custom skins, set once by the static block below. It ends with a slash,
     * so a timestamp can be appended directly as the file name.
     */
    public static String skinDirectory;
    /**
     * Request codes for the older gallery pick and for the crop screen; onActivityResult
     * dispatches on them.
     */
    private static final int REQUEST_SELECT_PICTURE = 1100;
    private static final int REQUEST_CROP = 1101;
    /**
     * Registered in initData only when both the app's target SDK and the running SDK are TIRAMISU
     * or later. Otherwise it stays null, launchImagePicker returns false, and callers fall back to
     * the permission-based picker.
     */
    private ActivityResultLauncher<String> imagePickerLauncher;
    private Toolbar toolbar;

    /**
     * Output path given to the crop screen. It is read back when REQUEST_CROP succeeds to register
     * the skin, so it must hold its value between launching the crop and onActivityResult.
     */
    private String pendingImagePath;
    /**
     * Adapter position of the current wallpaper, header rows included; used to scroll the grid
     * after a reload.
     */
    private int selectedPosition;
    private RecyclerView wallpaperRecycler;
    private GridLayoutManager wallpaperLayoutManager;
    private ThemeAdapter wallpaperAdapter;
    private RecyclerView defaultRecycler;
    private GridLayoutManager defaultLayoutManager;
    private ThemeAdapter defaultAdapter;
    private RecyclerView colorRecycler;
    private GridLayoutManager colorLayoutManager;
    private ThemeAdapter colorAdapter;

    static {
        // Evaluated once at class load, so a later change to the storage setting does not change
        // skinDirectory for the rest of the process.
        if (AppSettings.getInstance().useAppStorage()) {
            skinDirectory = FileUtils2.getFilesDirPath() + "Skin/";
        } else {
            skinDirectory = Environment.getExternalStorageDirectory().getPath() + "/WebBrowser/CustomSkin/org.easyweb.browser/";
        }
    }

    /**
     * Target of the GetContent launcher; a null uri leaves everything unchanged. The output name
     * is skinDirectory plus the current time in milliseconds, with no extension. If the folder
     * neither exists nor can be created, a toast is shown and no crop starts.
     */
    private void startCrop(Uri uri) {
        if (uri != null) {
            Bundle bundle = new Bundle();
            pendingImagePath = skinDirectory + System.currentTimeMillis();
            File file = new File(skinDirectory);
            if (!file.exists() && !file.mkdirs()) {
                ToastUtil.show(this, R.string.skin_result_null);
                return;
            }
            bundle.putParcelable("output", Uri.fromFile(new File(pendingImagePath)));
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtras(bundle);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * Returns true only when the launcher exists and was launched with an image MIME filter. False
     * tells the caller to use the permission-based pick path.
     */
    private boolean launchImagePicker() {
        if (imagePickerLauncher != null) {
            imagePickerLauncher.launch("image/*");
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the wallpaper list off the main thread. Built-in wallpapers, prefixed with the
     * config pathPrefix, come first and database custom skins after them. This order puts custom
     * entries at data positions at or past wallpapers.length, which the long-click check relies
     * on.
     */
    private void loadSkinList() {
        BackgroundExecutor.getInstance().execute(new ParamCallback<ThemeActivity, Integer>(this, 0) {
            @Override
            public void call(ThemeActivity activity, Integer param) {
                try {
                    List<String> themes = new ArrayList<>();
                    for (String themesName : ThemeManager.getInstance().getConfig().wallpapers) {
                        themes.add(ThemeManager.getInstance().getConfig().pathPrefix + themesName);
                    }
                    themes.addAll(BrowserDatabase.getInstance().getCustomSkins());
                    MainThreadHandler.getInstance().post(new ParamCallback<ThemeActivity, List<String>>(activity, themes) {
                        @Override
                        public void call(ThemeActivity activity, List<String> param) {
                            // activity may arrive as null here; the UI update is then skipped.
                            if (activity == null) {
                                return;
                            }
                            // An empty list leaves the current grid content on screen.
                            if (CollectionUtils.size(param) > 0) {
                                activity.wallpaperAdapter.setThemes(themes);
                                // indexOf returns -1 when the active style is not a wallpaper, for
                                // example a color skin. With a header count of 1 the position then
                                // becomes -1 + 1 = 0.
                                selectedPosition = themes.indexOf(ThemeManager.getInstance().getStyleName()) + wallpaperAdapter.getHeaderCount();
                                activity.wallpaperAdapter.notifyDataSetChanged();
                                wallpaperRecycler.scrollToPosition(selectedPosition);
                                // The other two grids only refresh their check marks, because
                                // their items come from fixed config arrays.
                                notifyAdapter(defaultAdapter);
                                notifyAdapter(colorAdapter);
                            }
                        }
                    });
                } catch (Exception ignore) {
                }
            }
        });
    }


    /**
     * Called after every style change so each grid re-evaluates its checked item. The null checks
     * cover grids whose RecyclerView is missing from the layout.
     */
    private void notifyAdapters() {
        if (wallpaperAdapter != null) {
            wallpaperAdapter.notifyCheckChanged();
        }
        if (defaultAdapter != null) {
            defaultAdapter.notifyCheckChanged();
        }
        if (colorAdapter != null) {
            colorAdapter.notifyCheckChanged();
        }
    }

    private void notifyAdapter(ThemeAdapter adapter) {
        if (adapter == null) return;
        adapter.notifyCheckChanged();
    }

    /**
     * This grid is optional: without recycler_color the method returns early and colorAdapter
     * stays null, which notifyAdapters and onConfigurationChanged allow for.
     */
    private void initColorList() {
        colorRecycler = findViewById(R.id.recycler_color);
        if (colorRecycler == null) {
            return;
        }
        colorLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        colorRecycler.setLayoutManager(colorLayoutManager);
        ViewHelper.addListSpacing(this, colorRecycler);
        colorAdapter = new ThemeAdapter(this);
        List<String> themes = new ArrayList<>();
        for (String themesName : ThemeManager.getInstance().getConfig().colorSkins) {
            themes.add(ThemeManager.getInstance().getConfig().pathPrefix + themesName);
        }
        colorAdapter.setThemes(themes);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onItemLongClick(int viewType, View view, int position) {

            }

            @Override
            public void onItemClick(int viewType, View view, int position) {
                // Color and default skins both store color index 999, while wallpaper taps store
                // their data position instead.
                ThemeManager.getInstance().setStyleName(colorAdapter.getItem(position));
                ThemeManager.getInstance().setColorIndex(999);
                notifyAdapters();
            }
        });
    }

    /**
     * Same setup as the color grid but fed from config.defaults; it also returns early when its
     * RecyclerView is missing.
     */
    private void initDefaultList() {
        defaultRecycler = findViewById(R.id.recycler_default);
        if (defaultRecycler == null) {
            return;
        }
        defaultLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        defaultRecycler.setLayoutManager(defaultLayoutManager);
        ViewHelper.addListSpacing(this, defaultRecycler);
        defaultAdapter = new ThemeAdapter(this);
        List<String> themes = new ArrayList<>();
        for (String themesName : ThemeManager.getInstance().getConfig().defaults) {
            themes.add(ThemeManager.getInstance().getConfig().pathPrefix + themesName);
        }
        defaultAdapter.setThemes(themes);
        defaultRecycler.setAdapter(defaultAdapter);
        defaultAdapter.setClickListener(new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onItemLongClick(int viewType, View view, int position) {

            }

            @Override
            public void onItemClick(int viewType, View view, int position) {
                ThemeManager.getInstance().setStyleName(defaultAdapter.getItem(position));
                ThemeManager.getInstance().setColorIndex(999);
                notifyAdapters();
            }
        });
    }

    /**
     * Menu for custom wallpapers only. Index 0 applies the item as the style. Index 1 deletes it
     * from the database; if it was the active style, the configured default style and color index
     * are restored before the list reloads.
     */
    private void showWallpaperMenu(int position) {
        PopupMenuDialog dialog = new PopupMenuDialog(this, new int[]{
                R.string.setting_wallpaper,
                R.string.delete
        });
        dialog.setItemClickListener(new PopupMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        ThemeManager.getInstance().setStyleName(wallpaperAdapter.getItem(position));
                        ThemeManager.getInstance().setColorIndex(999);
                        notifyAdapters();
                        break;
                    case 1:
                        BrowserDatabase.getInstance().deleteCustomSkin(wallpaperAdapter.getItem(position));
                        // getItem still returns the deleted path here, because the adapter data is
                        // replaced only by the later loadSkinList.
                        if (wallpaperAdapter.getItem(position).equals(ThemeManager.getInstance().getStyleName())) {
                            ThemeManager.getInstance().setStyleName(ThemeManager.getInstance().getConfig().defaultStyleName);
                            ThemeManager.getInstance().setColorIndex(ThemeManager.getInstance().getConfig().defaultColorIndex);
                        }
                        loadSkinList();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView() {
        super.initView();
        // The result is applied asynchronously and touches wallpaperAdapter and wallpaperRecycler,
        // so initData must have created them by the time it runs.
        loadSkinList();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setThemeActivityOpen(true);
        toolbar = findViewById(R.id.theme_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Uses the result-API picker only when both the app target and the device are at TIRAMISU
        // or above; otherwise the click handlers use storage permission and
        // BrowserUtils.pickImage.
        if (ActivityLifecycleMonitor.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            imagePickerLauncher = registerForActivityResult(new GetContent(),
                    uri -> startCrop(uri));
        }
        View pickImageView = findViewById(R.id.pick_image);
        ViewHelper.onViewsSwapped(findViewById(R.id.app_wall_space), pickImageView);
        pickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Throttle.tryAcquire refuses are ignored.
                if (Throttle.tryAcquire()) {
                    if (!launchImagePicker()) {
                        if (PermissionDialogs.hasStoragePermission(ThemeActivity.this, "image")) {
                            BrowserUtils.pickImage(ThemeActivity.this, REQUEST_SELECT_PICTURE);
                        } else {
                            // Without storage permission, this asks for it instead of opening the
                            // gallery.
                            PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
                        }
                    }
                }
            }
        });
        wallpaperRecycler = findViewById(R.id.recycler_view);
        wallpaperLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        wallpaperRecycler.setLayoutManager(wallpaperLayoutManager);
        ViewHelper.addListSpacing(this, wallpaperRecycler);
        wallpaperAdapter = new ThemeAdapter(this);
        ViewHelper.resetVertical(wallpaperAdapter);
        ViewHelper.resetHorizontal(wallpaperAdapter);
        wallpaperRecycler.setAdapter(wallpaperAdapter);
        wallpaperAdapter.setClickListener(new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onItemLongClick(int viewType, View view, int position) {
                // The menu opens only for viewType 100 cells whose data position is at or past the
                // built-in count, which are the custom skins. For example, with 6 built-in
                // wallpapers, data position 6 is the first custom one.
                if (viewType == 100 && wallpaperAdapter.getDataPosition(position) >= ThemeManager.getInstance().getConfig().wallpapers.length) {
                    showWallpaperMenu(position);
                }
            }

            @Override
            public void onItemClick(int viewType, View view, int position) {
                if (!Throttle.tryAcquire()) {
                    return;
                }
                // viewType 100 cells apply the wallpaper and store its data position as the color
                // index. viewType 101 starts the same pick flow as the pick_image button.
                if (viewType == 100) {
                    ThemeManager.getInstance().setStyleName(wallpaperAdapter.getItem(position));
                    ThemeManager.getInstance().setColorIndex(wallpaperAdapter.getDataPosition(position));
                    selectedPosition = position;
                    notifyAdapters();
                } else if (viewType == 101) {
                    if (!launchImagePicker()) {
                        if (PermissionDialogs.hasStoragePermission(ThemeActivity.this, "image")) {
                            BrowserUtils.pickImage(ThemeActivity.this, REQUEST_SELECT_PICTURE);
                        } else {
                            PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
                        }
                    }
                }
            }
        });
        initDefaultList();
        initColorList();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Span counts are re-read from config on a configuration change. The default and color
        // managers are null-checked because their init methods may return early.
        wallpaperLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        if (defaultLayoutManager != null) {
            defaultLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        }
        if (colorLayoutManager != null) {
            colorLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        }
        wallpaperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE:
                // Without a result Intent nothing happens.
                if (data != null) {
                    String path = BrowserUtils.getPathFromUri(this, data.getData());
                    // A uri that does not resolve to a path ends the flow with a toast.
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.show(this, R.string.skin_result_null);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    pendingImagePath = skinDirectory + System.currentTimeMillis();
                    File file = new File(skinDirectory);
                    // Same folder check as startCrop, except that a failure here ends the flow
                    // without a toast.
                    if (file.exists() || file.mkdirs()) {
                        bundle.putParcelable("output", Uri.fromFile(new File(pendingImagePath)));
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtras(bundle);
                        intent.setData(data.getData());
                        startActivityForResult(intent, REQUEST_CROP);
                    }
                }
                break;
            case REQUEST_CROP:
                // Only on RESULT_OK is pendingImagePath stored, made the active style, and the
                // list reloaded; any other result leaves the database unchanged.
                if (resultCode == RESULT_OK) {
                    BrowserDatabase.getInstance().insertCustomSkin(pendingImagePath);
                    ThemeManager.getInstance().setStyleName(pendingImagePath);
                    ThemeManager.getInstance().setColorIndex(999);
                    loadSkinList();
                }
                break;
            // Request 3003 retries the pick: the launcher if it exists, otherwise the gallery, but
            // only when storage permission is now held.
            case 3003:
                if (!launchImagePicker() && PermissionDialogs.hasStoragePermission(this, "image")) {
                    BrowserUtils.pickImage(this, REQUEST_SELECT_PICTURE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isDeviceStateAllowed() {
        // Both device-state hooks return the same supported-and-granted check.
        return DeviceStateUtil.isSupported() && DeviceStateUtil.isGranted();
    }

    @Override
    public boolean isDeviceStateEnabled() {
        return DeviceStateUtil.isSupported() && DeviceStateUtil.isGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 3002 is handled here and in onPermissionsGranted. A denial shows the
        // storage-permission dialog; a grant goes straight to picking.
        if (requestCode == 3002) {
            ConfirmDialog.show(this, PermissionDialogs.buildStoragePermissionDialog(this, 1));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3002 && !launchImagePicker()) {
            BrowserUtils.pickImage(this, REQUEST_SELECT_PICTURE);
        }
    }
}
