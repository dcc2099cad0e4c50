// Stands in for XXPermissions' OnPermissionDescription (not served by the registry): tells the
// user why the permissions are asked for while the system dialog shows.
package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionDescription {

    /** Called right before the system dialog is shown. */
    void askWhilePermissionRequest(Activity activity, List<IPermission> permissions);
}
