/*
 * Shows and hides the download list's file-kind panel and tracks whether its tiles react to touch.
 * init() must run first: it finds the panel, hides it and installs a touch interceptor on its
 * RecyclerView that reads the tilesEnabled flag. The select-mode callbacks flip that flag and dim
 * the panel, and data changes close the panel once the adapter reports no tasks.
 */
package app.search;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.bookmark.ui.DownloadFragment;
import model.DownloadInfo;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * The file-kind panel of the download list (the toolbar's search item opens it): a row of
 * kind tiles above the list. It closes when a tile is chosen or back is pressed, is dimmed and
 * inert while the list is in select mode, and closes by itself once the list has no task left.
 */
public class TypeTabsPresenter {
    private final DownloadFragment fragment;
    private final View rootView;
    private View panel;
    private boolean shown;
    private boolean tilesEnabled = true;

    public TypeTabsPresenter(DownloadFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    public void init() {
        panel = rootView.findViewById(R.id.file_type_layout);
        panel.setVisibility(View.GONE);
        RecyclerView recycler = panel.findViewById(R.id.file_type_recyclerview);
        recycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Intercepting every touch while disabled hands the events to this listener, which
                // does nothing with them, so tile taps and scrolling both stop.
                return !tilesEnabled;
            }
        });
        applyTheme();
    }

    public void show() {
        shown = true;
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        shown = false;
        panel.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return shown;
    }

    /** Select mode started while the panel is open: the tiles stop taking taps. */
    public void onSelectModeEntered() {
        setTilesEnabled(false);
    }

    /** Select mode ended while the panel is open: the tiles take taps again. */
    public void onSelectModeExited() {
        setTilesEnabled(true);
    }

    /** The list's data changed: an empty list closes the panel. */
    public void onDataChanged() {
        // A missing adapter leaves the panel as it is; only an adapter with an empty task list
        // closes it.
        if (shown && fragment.getFileAdapter() != null && fragment.getFileAdapter().getAllTasks().isEmpty()) {
            hide();
        }
    }

    /** Tasks left the list. */
    public void removeTasks(List<DownloadInfo> tasks) {
        // The passed list is not read: the check uses the adapter's current tasks, so the panel
        // closes only if the tasks are already gone from the adapter.
        onDataChanged();
    }

    public void applyTheme() {
        if (panel != null) {
            ThemeManager.getInstance().applyTo(panel);
        }
    }

    private void setTilesEnabled(boolean enabled) {
        tilesEnabled = enabled;
        // 0.4 alpha marks the tiles as inert. It needs init(), since panel is null before that.
        panel.setAlpha(enabled ? 1f : 0.4f);
    }
}
