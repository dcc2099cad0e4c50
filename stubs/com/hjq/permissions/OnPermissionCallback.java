// Stands in for XXPermissions' OnPermissionCallback (not served by the registry).
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {

    /** Called once on the main thread with the permissions granted and those denied. */
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
