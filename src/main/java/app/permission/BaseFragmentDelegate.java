/*
 * Base class for permission fragment delegates, sharing the request and run-once state. A request
 * is run once per attachRequest, on the first resume while enabled. finish clears it, removes the
 * fragment and only then delivers the outcome. Subclasses provide request and override the result
 * callbacks, whose defaults do nothing.
 */
package app.permission;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.host.FragmentHost;

/**
 * Shared part of the delegates: keeps the request, runs it once when the fragment is resumed
 * while enabled, and on the outcome removes the fragment and tells the request's callback.
 */
abstract class BaseFragmentDelegate implements FragmentDelegate {
    protected final Fragment fragment;
    private final FragmentHost<?, ?> host;
    protected PermissionRequest2 request;
    /**
     * Set when the request starts and reset by attachRequest, so each attached request runs once
     * however often the fragment resumes.
     */
    private boolean requested;
    private boolean enabled = true;

    <F extends Fragment & FragmentHost<?, ?>> BaseFragmentDelegate(F fragment) {
        this.fragment = fragment;
        this.host = fragment;
    }

    /** Asks for the request's permissions; the outcome comes back through a callback. */
    protected abstract void request(PermissionRequest2 request);

    @Override
    public void attachRequest(PermissionRequest2 request) {
        this.request = request;
        this.requested = false;
    }

    @Override
    public void onResume() {
        // Disabling defers the request until a later resume while enabled.
        if (enabled && request != null && !requested) {
            requested = true;
            request(request);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
        // A request dropped here is never delivered, so its callback hears nothing.
        request = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Ends the request: the fragment leaves its manager, then the callback hears the outcome. */
    protected void finish(List<String> granted, List<String> denied) {
        PermissionRequest2 done = request;
        // The request is cleared first, so a later resume or a second finish neither reruns nor
        // redelivers it.
        request = null;
        host.removeSelf();
        if (done != null) {
            done.deliver(granted, denied);
        }
    }
}
