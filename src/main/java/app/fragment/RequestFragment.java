/*
 * Supplies DelegateFragment with a DefaultFragmentDelegate that is created once per instance and
 * returned by every getDelegate call.
 */
package app.fragment;

import app.permission.DefaultFragmentDelegate;
import app.permission.FragmentDelegate;

public final class RequestFragment extends DelegateFragment {

    private final FragmentDelegate delegate = new DefaultFragmentDelegate(this);

    @Override
    public FragmentDelegate getDelegate() {
        return delegate;
    }

}
