package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.utils.Logger;
import app.utils.MainThreadHandler;
import executor.BackgroundExecutor;
import fragment.LayoutFragment;
import theme.ThemeManager;

public abstract class BaseFragment extends LayoutFragment implements ThemeManager.Refreshable {

    @Override
    public void refresh() {
        // Exceptions from a theme-driven refresh are swallowed here. The onResumed path calls
        // refreshData without this guard.
        try {
            refreshData();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().addRefreshable(this);
    }

    @Override
    public void onDestroyView() {
        // Unregister before super tears down the view, so no theme refresh reaches this fragment
        // after its view is gone.
        ThemeManager.getInstance().removeRefreshable(this);
        super.onDestroyView();
    }

    @Override
    protected void onResumed() {
        refreshData();
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {

    }

    public void refreshData() {
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTo(rootView);
    }

    /**
     * Runs {@link #loadData()} off the main thread and hands its result to
     * {@link #onDataLoaded(Object)} on the main thread, if the fragment is still added then.
     */
    public void reload() {
        BackgroundExecutor.execute(() -> {
            Object data;
            try {
                data = loadData();
            } catch (Exception e) {
                Logger.error("BaseFragment", e);
                return;
            }
            MainThreadHandler.getInstance().post(() -> {
                if (isAdded()) {
                    onDataLoaded(data);
                }
            });
        });
    }

    /**
     * Produces the fragment's data; runs on a background thread. Returns null by default.
     */
    protected Object loadData() {
        return null;
    }

    /**
     * Receives what {@link #loadData()} produced; runs on the main thread.
     */
    protected void onDataLoaded(Object data) {
    }

}
