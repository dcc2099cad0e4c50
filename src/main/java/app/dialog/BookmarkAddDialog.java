/*
 * Shows the add/edit bookmark dialog as a bottom sheet whose two pages, the bookmark form and the
 * folder picker, sit in a pager the user cannot swipe; callers switch pages with setCurrentPage.
 * The two flags passed to newInstance travel in the arguments bundle and are read back in
 * onCreateView. onStart attaches a WindowHelper to the dialog window and onDismiss detaches it,
 * then clears the static isShowing and currentBookmark fields shared with other code. Width is 95%
 * of the screen, and height depends on orientation and fullscreen state.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.adapter.TabPagerAdapter;

import app.bookmark.folder.AddBookmarkFragment;

import app.bookmark.folder.SelectFolderFragment;

import app.search.WebViewManager;

import app.utils.DensityUtils;

import com.android.webviewlib.entity.BookmarkItem;

import com.prisario.browser.view.CustomViewPager;

import app.base.WindowHelper;
import app.events.BookmarkEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.easyweb.browser.R;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

import event.MessageEvent;

import app.utils.DimensionUtils;

public class BookmarkAddDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Static state shared across the app; onDismiss resets both, so readers must not rely on them
     * after the dialog closes.
     */
    public static boolean isShowing;
    public static BookmarkItem currentBookmark;
    private View view;
    private CustomViewPager viewPager;
    private boolean showAllFunctions;
    private WindowHelper helper;
    private TabPagerAdapter adapter;

    public static BookmarkAddDialog newInstance(boolean showAllFunctions, boolean isEdit) {
        Bundle args = new Bundle();
        args.putBoolean("show_all_functions", showAllFunctions);
        args.putBoolean("edit_mode", isEdit);
        BookmarkAddDialog fragment = new BookmarkAddDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the dialog only if it was added under its simple class name as tag, otherwise null.
     */
    public static Fragment findInActivity(AppCompatActivity activity) {
        return (activity).getSupportFragmentManager().findFragmentByTag(BookmarkAddDialog.class.getSimpleName());
    }

    public static Fragment findInParent(Fragment parent) {
        return parent.getChildFragmentManager().findFragmentByTag(BookmarkAddDialog.class.getSimpleName());
    }

    /**
     * Used as the portrait height by getHeight; in fullscreen without all functions it shrinks by
     * the sw_dp_26 and sw_dp_24 dimensions.
     */
    private int getDialogWidth() {
        int fullWidth = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_360);
        if (WebViewManager.getInstance().isFullscreen() && !showAllFunctions) {
            return fullWidth - activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_26)
                    - activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_24);
        }
        return fullWidth;
    }

    /**
     * Tells the bookmark lists and the bookmark widget that the bookmarks changed.
     */
    public static void notifyBookmarksChanged() {
        BookmarkEvents.getInstance().notifyBookmarksChanged();
    }

    /**
     * Posts a MessageEvent with no payload and code 113 on the default EventBus for any
     * subscriber.
     */
    public static void postRefreshEvent() {
        MessageEvent event = new MessageEvent();
        event.set(null, 113);
        EventBus.getDefault().post(event);
    }

    @Override
    public void applyLayoutParams(WindowManager.LayoutParams attrs) {
        super.applyLayoutParams(attrs);
        // Applied after the base class's params, so this overrides any y it set, lifting the sheet
        // 12dp.
        attrs.y = DensityUtils.dp2px(activity, 12.0F);
    }

    public void setCurrentPage(int page) {
        if (viewPager != null)
            viewPager.setCurrentItem(page, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_add_bookmark, container, false);
        viewPager = view.findViewById(R.id.add_bookmark_viewpager);
        List<Fragment> fragments = new ArrayList<>(2);
        // Without arguments both pages use default constructors and showAllFunctions stays false.
        if (getArguments() != null) {
            showAllFunctions = getArguments().getBoolean("show_all_functions", false);
            fragments.add(AddBookmarkFragment.newInstance(showAllFunctions, getArguments().getBoolean("edit_mode", false)));
            fragments.add(SelectFolderFragment.newInstance(showAllFunctions));
        } else {
            fragments.add(new AddBookmarkFragment());
            fragments.add(new SelectFolderFragment());
        }
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Swipe paging is off; only setCurrentPage moves between the form and folder pages.
        viewPager.setCanScroll(false);
        ThemeManager.getInstance().applyTo(view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (helper != null) {
            // Restores window state through the helper when a window exists; with no window,
            // resets system UI flags to 0 if the activity is translucent with a visible navigation
            // bar.
            Window window = null;
            if (dialog instanceof Dialog) {
                window = ((Dialog) dialog).getWindow();
            }
            if (window != null) {
                helper.detach(window);
            } else if (Objects.nonNull(activity) && activity.isTranslucent() && activity.isNavBarVisible()) {
                activity.setSystemUiFlags(0);
            }
            helper = null;
        }
        currentBookmark = null;
        isShowing = false;
        // super.onDismiss runs last, after the static state is cleared.
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when activity is null, leaving helper null so onDismiss skips it; the window
        // passed on may be null if no dialog exists.
        if (Objects.nonNull(activity)) {
            helper = new WindowHelper(activity, Gravity.BOTTOM);
            Window window = null;
            if (getDialog() != null) {
                window = getDialog().getWindow();
            }
            helper.attach(window);
            helper.applyNavBar(window);
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Uses the current theme's background when a theme page is set, else the day or night
        // popup drawable chosen by night mode.
        if (ThemeManager.getInstance().getCurrentPage() != null) {
            return ThemeManager.getInstance().getCurrentTheme().getBackground();
        }
        return ContextCompat.getDrawable(activity, ThemeManager.getInstance().loadNightMode() ? R.drawable.popup_window_bg_night : R.drawable.popup_window_bg_day);
    }

    @Override
    protected int getHeight(Configuration newConfig) {
        if (DimensionUtils.isLandscape(newConfig)) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so in landscape the sheet sizes to its
            // content.
            return -2;
        }
        return getDialogWidth();
    }

    @Override
    protected int getWidth(Configuration newConfig) {
        return DimensionUtils.getScreenWidthPercent(activity, (float) 0.95);
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }
}
