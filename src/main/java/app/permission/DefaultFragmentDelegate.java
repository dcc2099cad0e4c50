/*
 * Passes the request's whole permission array and code to the fragment's requestPermissions. It
 * then sorts the system's answer, index by index, into granted and denied lists for finish.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.host.FragmentHost;

/**
 * Asks for runtime permissions with the system's permission dialog.
 */
public class DefaultFragmentDelegate extends BaseFragmentDelegate {

    public <F extends Fragment & FragmentHost<?, ?>> DefaultFragmentDelegate(F fragment) {
        super(fragment);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void request(PermissionRequest2 request) {
        fragment.requestPermissions(request.getPermissions(), request.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An answer that arrives while no request is held, or that carries another code, belongs
        // to another request and is dropped.
        if (request == null || requestCode != request.getRequestCode()) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied. For example, three
            // permissions with two results leaves the third denied.
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        finish(granted, denied);
    }
}
