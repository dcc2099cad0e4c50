/*
 * Wraps a permission request so that a long toast with the given text appears first, but only when
 * that text is non-empty. The request itself always runs.
 */
package a4;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Shows why a permission is wanted (when a reason is given) before the system dialog.
 */
public class PermissionInterceptor implements OnPermissionInterceptor {

    private final String description;

    public PermissionInterceptor(String description) {
        this.description = description;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<IPermission> permissions, Runnable request) {
        if (!TextUtils.isEmpty(description)) {
            Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
        }
        // The request runs at once and does not wait for the toast to close; without this call the
        // permission would never be asked.
        request.run();
    }
}
