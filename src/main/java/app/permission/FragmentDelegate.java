/*
 * The fragment forwards its callbacks unchanged. The dialog delegate answers in
 * onRequestPermissionsResult, while the settings-screen delegate answers in onActivityResult.
 */
package app.permission;

import android.content.Intent;

/**
 * The work behind a permission-request fragment: the fragment hands it its request and its
 * lifecycle, activity-result and permission-result callbacks.
 */
public interface FragmentDelegate {

    /** The request to run once the fragment is resumed. */
    void attachRequest(PermissionRequest2 request);

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestroy();

    /** While disabled, a pending request waits and is not run on resume. */
    void setEnabled(boolean enabled);
}
