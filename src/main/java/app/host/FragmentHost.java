/*
 * Interface a permission fragment implements, so the delegate can detach it and manage its
 * request.
 */
package app.host;

import app.permission.FragmentDelegate;
import app.permission.PermissionRequest2;

/**
 * A headless fragment that runs a permission request: it adds itself to a fragment manager, hands
 * its callbacks to its {@link FragmentDelegate} and removes itself when done.
 *
 * @param <A> the activity the fragment lives in
 * @param <M> the fragment manager it is added to
 */
public interface FragmentHost<A, M> {

    /** Adds the fragment to the manager, without a view. */
    void attach(M manager);

    /** Removes the fragment from its manager. */
    void removeSelf();

    /**
     * Hands the request to run when the fragment next resumes.
     */
    void attachRequest(PermissionRequest2 request);

    /**
     * While disabled, a resume does not start the request.
     */
    void setEnabled(boolean enabled);

    FragmentDelegate getDelegate();
}
