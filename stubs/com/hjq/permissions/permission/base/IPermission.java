// Stands in for XXPermissions' IPermission (com.github.getActivity:XXPermissions, not served by
// the registry): one runtime permission, by its Android name.
package com.hjq.permissions.permission.base;

import android.content.Context;

public interface IPermission {

    /** The Android permission name, e.g. android.permission.CAMERA. */
    String getPermissionName();

    /** Whether the app holds the permission now. */
    boolean isGrantedPermission(Context context);
}
