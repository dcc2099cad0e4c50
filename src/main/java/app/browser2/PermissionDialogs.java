/*
 * Builds confirmation dialogs that ask for location or storage permission and decides what their
 * buttons do. When the system would show a rationale, the dialog explains and its positive button
 * requests the permission. Otherwise the button sends the user to the app's details screen in
 * settings. Request codes come in pairs: runtime requests use 3050 and 3000–3008, and each
 * settings visit uses the next number up, so the activity's callbacks can tell the results apart.
 * When both the target and the device are at API 33 or above, storage counts as granted and no
 * storage request is made.
 */
package app.browser2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.ijoysoftlib.base.BaseActivity;

import org.easyweb.browser.R;

import app.utils.ActivityLifecycleMonitor;

public class PermissionDialogs {
    
    /**
     * 创建位置权限对话框
     * @param activity 当前Activity
     * @return 对话框构建器
     */
    public static dialog.ConfirmDialog.DialogBuilder createLocationPermissionDialog(final AppCompatActivity activity) {
        // The rationale path is taken only if both fine and coarse location report it. If either
        // reports false, the dialog takes the settings route.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION") &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION");
        return buildLocationPermissionDialog(activity, shouldShowRationale);
    }
    
    /**
     * Only builds the dialog; the caller shows it.
     */
    public static dialog.ConfirmDialog.DialogBuilder buildLocationPermissionDialog(final AppCompatActivity activity, final boolean shouldShowRationale) {
        dialog.ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.title = activity.getString(R.string.m_permission_title);
        // The rationale flag picks both the message and the positive label, so the text always
        // matches the action.
        builder.message = activity.getString(shouldShowRationale ? 
                R.string.location_permissions_desc : 
                R.string.location_permissions_desc_2);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(shouldShowRationale ? 
                R.string.confirm : 
                R.string.m_permission_positive);
        
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shouldShowRationale) {
                    requestLocationPermission(activity);
                } else {
                    // Marks a BaseActivity as opening settings before the settings screen is
                    // launched.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).setOpeningSettings(true);
                    }
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The package URI makes the settings action open this app's own details page.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // The result comes back under 3051, one above the 3050 used for the runtime
                    // request.
                    activity.startActivityForResult(intent, 3051);
                }
            }
        };
        
        // The dialog is non-cancelable, so this listener is what lets the back key close it.
        // Returning false leaves the event to other handlers.
        builder.keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK 
                    && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        };

        return builder;
    }
    
    /**
     * 创建存储权限对话框
     * @param activity 当前Activity
     * @param storage_type 存储类型
     * @return 对话框构建器
     */
    public static dialog.ConfirmDialog.DialogBuilder buildStoragePermissionDialog(final AppCompatActivity activity, final int storage_type) {
        boolean shouldShowRationale;
        
        // When both the target and the device are at API 33 or above, the rationale route is
        // always taken. The positive button then only dismisses, because requestStoragePermission
        // makes no request at that level.
        if (ActivityLifecycleMonitor.getInstance().getApplication()
                .getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            shouldShowRationale = true;
        } else {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        
        // Same non-cancelable setup as the location dialog; only the message and the request codes
        // depend on storage_type.
        dialog.ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.title = activity.getString(R.string.m_permission_title);
        
        // 根据不同的存储类型设置不同的消息
        switch (storage_type) {
            case 0:
                builder.message = activity.getString(shouldShowRationale ? 
                        R.string.m_permission_message : 
                        R.string.m_permission_storage_ask_again);
                break;
            case 1:
                builder.message = activity.getString(shouldShowRationale ? 
                        R.string.permissions_storage_msg : 
                        R.string.permissions_storage_msg_2);
                break;
            case 2:
                builder.message = activity.getString(shouldShowRationale ? 
                        R.string.permissions_storage_msg_br : 
                        R.string.permissions_storage_msg_br_2);
                break;
            case 3:
                builder.message = activity.getString(shouldShowRationale ? 
                        R.string.permissions_storage_msg_download : 
                        R.string.permissions_storage_msg_download_2);
                break;
        }
        
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(shouldShowRationale ? 
                R.string.confirm : 
                R.string.m_permission_positive);
        
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        
        // This copy is needed because shouldShowRationale is assigned in two branches, so the
        // listener cannot capture it directly.
        boolean finalShouldShowRationale = shouldShowRationale;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finalShouldShowRationale) {
                    requestStoragePermission(activity, storage_type);
                } else {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).setOpeningSettings(true);
                    }
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    
                    int requestCode;
                    // Each settings code is one above the matching request code in
                    // requestStoragePermission. Type 1 requests with 3002 and returns from
                    // settings with 3003; type 0 and unknown types use 3000 and 3001.
                    switch (storage_type) {
                        case 1:
                            requestCode = 3003;
                            break;
                        case 2:
                            requestCode = 3005;
                            break;
                        case 3:
                            requestCode = 3007;
                            break;
                        case 4:
                            requestCode = 3009;
                            break;
                        default:
                            requestCode = 3001;
                            break;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        };
        
        // Same back-key handling as the location dialog, needed because this dialog is
        // non-cancelable too.
        builder.keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK 
                    && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        };

        return builder;
    }
    
    /**
     * Either fine or coarse location is enough to count as granted.
     */
    public static boolean hasLocationPermission(final AppCompatActivity activity) {
        return s9.PermissionUtils.hasPermissions(activity, "android.permission.ACCESS_FINE_LOCATION") ||
               s9.PermissionUtils.hasPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION");
    }
    
    // 检查存储权限
    public static boolean hasStoragePermission(final Activity activity, String url) {
        if (ActivityLifecycleMonitor.getInstance().getApplication()
                .getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            return true;
        } else {
            return s9.PermissionUtils.hasPermissions(activity, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }
    
    public static void requestLocationPermission(final AppCompatActivity activity) {
        // The result arrives in onRequestPermissionsResult under 3050.
        activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 3050);
    }
    
    /**
     * Does nothing when both the target and the device are at API 33 or above. Otherwise it
     * requests read and write storage with a code chosen by storage_type.
     */
    public static void requestStoragePermission(final AppCompatActivity activity, final int storage_type) {
        if (ActivityLifecycleMonitor.getInstance().getApplication()
                .getApplicationInfo().targetSdkVersion < 33 || Build.VERSION.SDK_INT < 33) {
            int requestCode;
            switch (storage_type) {
                case 1:
                    requestCode = 3002;
                    break;
                case 2:
                    requestCode = 3004;
                    break;
                case 3:
                    requestCode = 3006;
                    break;
                case 4:
                    requestCode = 3008;
                    break;
                default:
                    requestCode = 3000;
                    break;
            }
            activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
        }
    }
    
    /**
     * Shows the dialog at once instead of returning a builder. The positive button opens the
     * shortcut permission settings through handler, stores false under
     * "preference_shortcut_permission" and calls ActivityGuard.dismissAll().
     */
    public static void showShortcutPermissionDialog(final Activity activity, final shortcut.ShortcutHandler handler, final shortcut.ShortcutInfo info) {
        dialog.ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.short_cut_permission);
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.openPermissionSettings(activity, info);
                AppPreferences.getInstance().putBoolean("preference_shortcut_permission", false);
                dialog.ActivityGuard.dismissAll();
            }
        };
        dialog.ConfirmDialog.show(activity, builder);
    }
}
