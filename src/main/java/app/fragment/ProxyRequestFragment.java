/*
 * Supplies DelegateFragment with a CompatFragmentDelegate that is created once per instance and
 * returned by every getDelegate call.
 */
package app.fragment;

import app.permission.CompatFragmentDelegate;
import app.permission.FragmentDelegate;

public final class ProxyRequestFragment extends DelegateFragment {

    private final FragmentDelegate delegate = new CompatFragmentDelegate(this);

    @Override
    public FragmentDelegate getDelegate() {
        return delegate;
    }
}
