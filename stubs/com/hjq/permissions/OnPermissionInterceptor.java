// Stands in for XXPermissions' OnPermissionInterceptor (not served by the registry): a hook run
// before the system permission dialog is shown.
package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionInterceptor {

    /**
     * Shows the system request by running {@code request}; an interceptor may explain first, or
     * not run it at all (the callback then never answers).
     */
    default void launchPermissionRequest(Activity activity, List<IPermission> permissions, Runnable request) {
        request.run();
    }
}
