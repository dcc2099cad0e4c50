/*
 * Headless fragment that forwards lifecycle, permission and activity-result callbacks to the
 * delegate a subclass returns from getDelegate(). Callers add it to a FragmentManager with attach
 * and remove it with removeSelf. Both use commitAllowingStateLoss, so the commit still goes
 * through after the host has saved its state.
 */
package app.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.host.FragmentHost;
import app.permission.PermissionRequest2;

public abstract class DelegateFragment extends Fragment implements FragmentHost<FragmentActivity, FragmentManager> {

    @Override public void removeSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;//如果Fragment的FragmentManger已经为null，则return

        fm.beginTransaction().remove(this).commitAllowingStateLoss();

    }

    @Override public void attachRequest(PermissionRequest2 request) {
        getDelegate().attachRequest(request);
    }


    //Fragment被attach到FragmentManager管理
    @Override public void attach(FragmentManager manager) {
        if (manager == null) return;
        // The fragment is added without a container and is tagged with its own toString().
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The framework's own handling runs first, and only then does the delegate see the result.
        super.onActivityResult(requestCode, resultCode, data);
        getDelegate().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getDelegate().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void onResume() {
        super.onResume();
        getDelegate().onResume();
    }

    /**
     * The fragment keeps no enabled state of its own. The flag lives only in the delegate.
     */
    @Override
    public void setEnabled(boolean enabled) {
        getDelegate().setEnabled(enabled);
    }
}
