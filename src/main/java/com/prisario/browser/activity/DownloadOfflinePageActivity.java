/*
 * Shows downloads and offline pages as two swipeable tabs, page 0 being DownloadFragment2 and page
 * 1 OfflineFileFragment, under a toolbar that flips to a selection bar while items are being
 * selected. The overflow button opens a menu whose choices call into whichever page is current:
 * enter edit mode, or pick a sort order that is saved in AppPreferences and reloads the page. The
 * fragments call back into setSelectionMode, updateMoreButton and updateSelectedCount to keep the
 * toolbar in step with their state. Back presses go to the current page's own handler before the
 * activity closes.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.OfflineFileFragment;
import app.bookmark.ui.DownloadFragment2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.CustomViewPager;

import org.easyweb.browser.R;

import manager.AppManager;

import theme.ThemeManager;

import app.utils.DensityUtils;
import app.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.HomeMenuPopup;

import popup.ListPopup;

import kotlin.Unit;

import app.browser2.KeyboardVisibilityObserver;
import app.browser2.BrowserUtils;
import app.browser2.AppPreferences;

public class DownloadOfflinePageActivity extends WebBaseActivity implements View.OnClickListener
        , HomeMenuPopup.SelectListener, ViewPager.OnPageChangeListener {

    /**
     * Paging is switched off during selection through setCanScroll.
     */
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> tabTitles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private TextView selectCountText;
    private ViewFlipper downloadToolbarFlipper;
    private ImageView moreButton;
    /**
     * Created in initData and released in onDestroy.
     */
    private KeyboardVisibilityObserver toolbarController;

    private int[] getSortMenuItems() {
        return new int[]{R.string.select, R.string.sort_by};
    }

    /**
     * Turns a saved sort name into the row index of the sort popup: fileName 0, totalSize 1, date
     * 2, type 3, and any unknown value falls back to 2. For example a stored "totalSize" marks the
     * second row, Size. The offline key is only written with the first three names here, so its
     * index stays within its three rows.
     */
    private int getSortIndex(String sortBy) {
        String index = AppPreferences.getInstance().getString(sortBy, "date");
        int sortIndex = 2;
        if ("date".equals(index)) {
            sortIndex = 2;
        } else if ("fileName".equals(index)) {
            sortIndex = 0;
        } else if ("totalSize".equals(index)) {
            sortIndex = 1;
        } else if ("type".equals(index)) {
            sortIndex = 3;
        }
        return sortIndex;
    }

    /**
     * Passed as a Kotlin callback, so it returns null for the Unit result after asking the window
     * insets to refresh.
     */
    private Unit requestRefresh() {
        refreshWindowInsets();
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first callback ignores its argument; only the second does work, refreshing window
        // insets.
        toolbarController = new KeyboardVisibilityObserver(this, i -> null, this::requestRefresh);
        AppManager.setFlag(true);
        findViewById(R.id.select_close).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        moreButton = findViewById(R.id.toolbar_more);
        moreButton.setOnClickListener(this);
        selectCountText = findViewById(R.id.select_count);
        downloadToolbarFlipper = findViewById(R.id.download_toolbar_flipper);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        boolean scrollToDownload = false;
        int scrollToLocalIndex = 0;
        String progressTag = null;
        Intent intent = getIntent();
        if (intent != null) {
            progressTag = getIntent().getStringExtra("download_progress_tag");
            // A non-empty progress tag or the show-download flag both force the downloads page,
            // whatever page_index says.
            if (!TextUtils.isEmpty(progressTag) || intent.getBooleanExtra("key_show_download", false)) {
                scrollToDownload = true;
            }
            scrollToLocalIndex = intent.getIntExtra("page_index", 0);
        }
        ArrayList<Fragment> fragments = new ArrayList<>();

        Bundle args = new Bundle();
        args.putString("download_progress_tag", progressTag);
        Fragment downloadFragment = new DownloadFragment2();
        downloadFragment.setArguments(args);
        fragments.add(downloadFragment);
        fragments.add(new OfflineFileFragment());

        tabTitles.clear();
        tabTitles.add(getResources().getString(R.string.download));
        tabTitles.add(getResources().getString(R.string.offline_page));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        if (intent != null) {
            // scrollToLocalIndex is reassigned above, so it is not effectively final; this copy is
            // what lets the lambda capture it.
            int finalIndex = scrollToLocalIndex;
            if (scrollToDownload) {
                // Page changes are deferred through ViewUtils.runOnPreDraw rather than made right
                // after setAdapter; index 0 is the pager's starting page, so no call is made for
                // it unless a download was requested.
                ViewUtils.runOnPreDraw(viewPager, () -> viewPager.setCurrentItem(0, false));
            } else {
                if (finalIndex != 0) {
                    ViewUtils.runOnPreDraw(viewPager, () -> viewPager.setCurrentItem(finalIndex, false));
                }
            }
        }

        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The unselected tab color keeps the RGB of the selected one and sets alpha to 0x80: white
     * 0xFFFFFFFF becomes 0x80FFFFFF and black 0xFF000000 becomes 0x80000000.
     */
    @Override
    public void applySystemBars() {
        super.applySystemBars();
        int selectColor;
        if (ThemeManager.getInstance().loadNightMode()) {
            selectColor = Color.WHITE;
        } else {
            selectColor = Color.BLACK;
        }
        ThemeManager.getInstance().applyTabColors(tabLayout, selectColor, selectColor & 0x80FFFFFF);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_offlinepage;
    }

    /**
     * Flipper child 1 is the selection bar and child 0 the normal toolbar; paging is locked while
     * selecting so the selection stays on one page.
     */
    public void setSelectionMode(boolean selecting) {
        downloadToolbarFlipper.setDisplayedChild(selecting ? 1 : 0);
        viewPager.setCanScroll(!selecting);
        updateMoreButton();
    }
    /**
     * The argument means disabled, so passing true stops paging.
     */
    public void setScrollEnabled(boolean disabled) {
        viewPager.setCanScroll(!disabled);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateMoreButton() {
        // Any page that is not DownloadFragment2 is cast to OfflineFileFragment. This holds only
        // while the pager has just these two fragment types.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        boolean hasItems = fragment instanceof DownloadFragment2
                ? ((DownloadFragment2) fragment).getItemCount() > 0
                : ((OfflineFileFragment) fragment).getItemCount() > 0;

        // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
        // shift when a page empties.
        moreButton.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Acts on the page shown now. Select puts that page into edit mode; sort opens a popup of
     * orders only when the page has items, marking the saved order through getSortIndex.
     */
    @Override
    public void onSelect(int title, int position) {
        if (title == R.string.select) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof DownloadFragment2) {
                ((DownloadFragment2) fragment).enterEditMode(null);
            } else {
                ((OfflineFileFragment) fragment).enterEditMode(null);
            }
        } else if (title == R.string.sort_by) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof DownloadFragment2) {
                DownloadFragment2 downloadFragment = (DownloadFragment2) fragment;
                // The download sort popup opens only when the file adapter shows a task.
                if (downloadFragment.getFileAdapter().getTaskCount() > 0) {
                    int curIndex = getSortIndex("prisario_download_sort_by");
                    List<Integer> titles = new ArrayList<>();
                    titles.add(R.string.name);
                    titles.add(R.string.size);
                    titles.add(R.string.download_sort_most_recent);
                    titles.add(R.string.type);
                    ListPopup popup = new ListPopup(this, new ListPopup.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Each choice starts the matching load on the fragment and then saves
                            // the name that getSortIndex maps back to the same row; a position
                            // outside 0 to 3 does nothing.
                            if (position == 0) {
                                // 选中按照名称排序
                                downloadFragment.loadFilesAsync(true, "fileName");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "fileName");
                            } else if (position == 1) {
                                // 选中按照大小排序
                                downloadFragment.loadFilesSorted("totalSize");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "totalSize");
                            } else if (position == 2) {
                                downloadFragment.loadFilesSorted("date");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "date");
                            } else if (position == 3) {
                                // 选中按照类型排序
                                downloadFragment.loadTypeSortedAsync();
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "type");
                            }
                        }
                    }, DensityUtils.dp2px(this, 196), curIndex, titles);
                    popup.show(moreButton, Gravity.TOP | Gravity.RIGHT);
                }
            } else {
                OfflineFileFragment offlineFragment = (OfflineFileFragment) fragment;
                if (offlineFragment.getItemCount() > 0) {
                    int curIndex = getSortIndex("prisario_offline_web_sort_by");
                    List<Integer> titles = new ArrayList<>();
                    titles.add(R.string.name);
                    titles.add(R.string.size);
                    titles.add(R.string.download_sort_most_recent);
                    ListPopup popup = new ListPopup(this, new ListPopup.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Only the preference is written per choice; reload follows in every
                            // case, including an unmatched position.
                            if (position == 0) {
                                // 选中按照名称排序
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "fileName");
                            } else if (position == 1) {
                                // 选中按照大小排序
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
                            } else if (position == 2) {
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "date");
                            }
                            offlineFragment.reload();
                        }
                    }, DensityUtils.dp2px(this, 196), curIndex, titles);
                    popup.show(moreButton, Gravity.TOP | Gravity.RIGHT);
                }
            }
        }
    }

    /**
     * Called by the fragments as their selection changes; the count is formatted into the
     * selected_items string.
     */
    public void updateSelectedCount(int count) {
        selectCountText.setText(String.format(getString(R.string.selected_items), count));
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        // Looked up by the adapter's fragment tag for the pager id and current position rather
        // than through getItem; if nothing is found, back falls through to the default.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), currentItem));
        if (fragment instanceof OfflineFileFragment) {
            boolean handled = ((OfflineFileFragment) fragment).handleBackPress();
            if (!handled) {
                super.onBackPressed();
            }
        } else if (fragment instanceof DownloadFragment2) {
            boolean handled = ((DownloadFragment2) fragment).onBackPressed();
            if (!handled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_close || id == R.id.toolbar_back) {
            onBackPressed();
        } else if (id == R.id.toolbar_more) {
            // The menu always ends with sort_by here, so only that last row is shown checked.
            int[] menu = getSortMenuItems();
            HomeMenuPopup popup = new HomeMenuPopup(this, menu, true);
            popup.setSelectListener(this);
            if (menu[menu.length - 1] == R.string.sort_by) {
                boolean[] checked = new boolean[menu.length];
                Arrays.fill(checked, false);
                checked[menu.length - 1] = true;
                popup.setCheckedItems(checked);
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The y offset is the button's bottom edge on screen; a button whose top is at 100 px
            // and whose height is 56 px puts the popup at 156 px.
            popup.showAtLocation(v, Gravity.TOP | Gravity.END, 0, location[1] + v.getHeight());
        }
    }

    @Override
    protected void onDestroy() {
        // Released and cleared so the observer's callbacks cannot reach this activity after it is
        // destroyed.
        if (toolbarController != null) {
            toolbarController.release();
            toolbarController = null;
        }
        super.onDestroy();
    }

    /**
     * The overflow button is recomputed for the newly shown page, since each page has its own item
     * count.
     */
    @Override
    public void onPageSelected(int i) {
        updateMoreButton();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on each resume to the tab layout's tabs.
        BrowserUtils.disableTabLongClick(tabLayout);
    }
}
