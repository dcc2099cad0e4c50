/*
 * Holds the request in final fields that are set once in the constructor. The permissions array is
 * stored as passed, so the caller's array and this request share their contents.
 */
package app.permission;

import java.util.List;

/**
 * One request for permissions: which ones, under which request code, and whom to tell the
 * outcome.
 */
public class PermissionRequest2 {

    /** Told once which of the requested permissions are granted and which are not. */
    public interface Callback {
        void onResult(List<String> granted, List<String> denied);
    }

    private final String[] permissions;
    private final int requestCode;
    private final Callback callback;

    public PermissionRequest2(String[] permissions, int requestCode, Callback callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Hands the outcome to the callback, if there is one. */
    void deliver(List<String> granted, List<String> denied) {
        // A null callback is allowed. The outcome is then dropped without error.
        if (callback != null) {
            callback.onResult(granted, denied);
        }
    }
}
