/*
 * Gives subclasses a fixed setup order. onAttach records the activity and orientation;
 * onCreateView inflates the layout without attaching it, then calls the two setup hooks; onResume
 * calls onResumed after the framework's own resume. The fields are never cleared here, so they
 * keep their values after detach.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose view is one layout: subclasses name the layout in {@link #getLayoutId()} and
 * set up the inflated view in {@link #onViewInflated} or {@link #initView}. The activity and the
 * root view stay at hand in {@link #activity} and {@link #rootView}.
 */
public abstract class LayoutFragment extends Fragment {
    /** The activity the fragment is attached to (set in onAttach). */
    protected Activity activity;
    /** The inflated layout (set in onCreateView). */
    protected View rootView;
    /** The screen is in landscape (set in onAttach, kept up to date in onConfigurationChanged). */
    protected boolean isLandscape;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container still supplies the layout parameters.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is set before either hook runs, so a subclass may use the field or the view
        // argument.
        onViewInflated(rootView, inflater, savedInstanceState);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the fragment is already resumed when the hook runs.
        onResumed();
    }

    /** Sets up the freshly inflated view (runs before {@link #initView}). */
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /** Sets up the freshly inflated view (runs after {@link #onViewInflated}). */
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /** Runs each time the fragment resumes. */
    protected void onResumed() {
    }
}
