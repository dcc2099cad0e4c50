// Stands in for com.hjq.permissions.XXPermissions (com.github.getActivity:XXPermissions, JitPack
// only, not served by the registry): asks for runtime permissions through the Activity's result
// registry and reports which were granted.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;
    private OnPermissionDescription description;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return permission.isGrantedPermission(context);
    }

    public XXPermissions permission(IPermission permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permissions(List<IPermission> list) {
        if (list != null) {
            for (IPermission permission : list) {
                permission(permission);
            }
        }
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public XXPermissions description(OnPermissionDescription description) {
        this.description = description;
        return this;
    }

    /**
     * Answers at once when all are granted (or there is no Activity to ask through); otherwise
     * shows the system dialog for the missing ones and answers when the user has chosen.
     */
    public void request(OnPermissionCallback callback) {
        // Unlike the library, which in debug builds throws when a requested permission is not
        // declared in the manifest, this stub asks without checking the manifest.
        final List<IPermission> missing = new ArrayList<>();
        for (IPermission permission : permissions) {
            if (!permission.isGrantedPermission(context)) {
                missing.add(permission);
            }
        }
        final Activity activity = findActivity(context);
        if (missing.isEmpty() || activity == null) {
            answer(callback);
            return;
        }
        Runnable launch = () -> {
            if (description != null) {
                description.askWhilePermissionRequest(activity, missing);
            }
            launch(activity, missing, callback);
        };
        if (interceptor != null) {
            interceptor.launchPermissionRequest(activity, missing, launch);
        } else {
            launch.run();
        }
    }

    private void launch(Activity activity, List<IPermission> missing, OnPermissionCallback callback) {
        String[] names = new String[missing.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = missing.get(i).getPermissionName();
        }
        if (activity instanceof ComponentActivity) {
            final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
            holder[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "xxpermissions_" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        holder[0].unregister();
                        answer(callback);
                    });
            holder[0].launch(names);
        } else {
            // No result registry: the system dialog is shown and the state is reported as it is now.
            ActivityCompat.requestPermissions(activity, names, 0);
            // Unlike the library, which waits for the user's choice before answering, this path
            // answers at once, so a permission still waiting in the dialog is reported as denied.
            answer(callback);
        }
    }

    private void answer(OnPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        final List<IPermission> granted = new ArrayList<>();
        final List<IPermission> denied = new ArrayList<>();
        for (IPermission permission : permissions) {
            (permission.isGrantedPermission(context) ? granted : denied).add(permission);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(granted, denied));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
