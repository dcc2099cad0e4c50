/*
 * Hosts two pages under a tab bar, offline pages first and downloads second, and coordinates an
 * edit mode in which items on the current page can be selected and deleted. The fragments report
 * edit-mode and selection changes back through the EditModeListener methods. Those methods toggle
 * paging, the select-all bar, the edit menu item and the navigation icon. Toolbar menu clicks, the
 * select-all row and the back key are forwarded to the fragment that getCurrentFragment finds, and
 * each handler checks that fragment's type before acting.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import theme.ThemeManager;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.activity.base.PageFragment;
import com.prisario.browser.activity.fragment.DownloadFragment;
import com.prisario.browser.activity.fragment.OfflinePageFragment;
import com.prisario.browser.activity.fragment.listener.EditModeListener;
import com.prisario.browser.util.DownloadPagerAdapter;
import com.prisario.browser.view.NoScrollViewPager;
import com.prisario.browser.view.SmoothCheckBox;

import java.util.ArrayList;

import org.easyweb.browser.R;

public class ActivityDownload extends ActivityBase implements Toolbar.OnMenuItemClickListener, View.OnClickListener,
        EditModeListener {
    Toolbar toolbar;
    NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private View selectAllLayout;
    private TextView selectAllText;
    private SmoothCheckBox selectAllBox;
    private DownloadPagerAdapter adapter;

    /**
     * Looks the fragment up in b() by a tag built from the pager id and viewPager.b(). If nothing
     * matches, the result is null, so the instanceof checks in the callers fail and they fall
     * through.
     */
    final PageFragment getCurrentFragment() {
        return (PageFragment) b().a(DownloadPagerAdapter.makeFragmentTag(viewPager.getId(),
                viewPager.b()));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.a(new DownloadToolbarListener(this));
        toolbar.u();
        toolbar.setOnMenuItemClickListener(this);
        selectAllLayout = findViewById(R.id.select_all_layout);
        selectAllLayout.setOnClickListener(this);
        selectAllBox = (SmoothCheckBox) findViewById(R.id.select_all_box);
        selectAllText = (TextView) findViewById(R.id.select_all_text);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.a(new DownloadPagerListener(this));
        String[] titles = {getResources().getString(R.string.offline_page), getResources().getString(R.string.download)};
        android.support.v4.app.y fm = b();
        // The list order must match titles: index 0 is the offline page fragment and index 1 the
        // download fragment, which is why showDownloadPage and the key_show_download extra pass 1
        // to viewPager.b.
        ArrayList fragments = new ArrayList<>();
        OfflinePageFragment offlinePageFragment = new OfflinePageFragment();
        offlinePageFragment.setEditModeListener(this);
        fragments.add(offlinePageFragment);
        DownloadFragment downloadFragment = new DownloadFragment();
        downloadFragment.setEditModeListener(this);
        fragments.add(downloadFragment);
        adapter = new DownloadPagerAdapter(fm, fragments, titles);
        viewPager.a(adapter);
        Intent intent = getIntent();
        // This runs before setupWithViewPager and before the title line below reads viewPager.b().
        if (intent != null && intent.getBooleanExtra("key_show_download", false)) {
            viewPager.b(1);
        }
        tabLayout.setupWithViewPager(viewPager);

        toolbar.c(viewPager.b() == 0 ? R.string.offline_page : R.string.download);
        toolbar.f(R.drawable.ic_back_black_24dp);
        // The screen starts outside edit mode, with the select-all bar hidden and its box and
        // label reset.
        selectAllLayout.setVisibility(View.GONE);
        selectAllBox.setChecked(false);
        selectAllText.setText(R.string.select_all);
        adjustActionBarHeight();
        applyTheme();
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyTheme(toolbar);
        ThemeManager.getInstance().applyTheme(tabLayout);
    }

    @Override
    public final void setEditMode(boolean editMode) {
        findViewById(R.id.intercept_view).setClickable(editMode);
        viewPager.setNoScroll(editMode);

        toolbar.s().findItem(R.id.edit).setVisible(!editMode);
        selectAllLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Leaving edit mode clears the select-all box and label, so the next edit session starts
        // unselected.
        if (!editMode) {
            selectAllBox.setChecked(false);
            selectAllText.setText(R.string.select_all);
        }
        toolbar.f(editMode ? R.drawable.ic_clear_text_24dp : R.drawable.ic_back_black_24dp);
        ThemeManager.getInstance().applyTheme(toolbar);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // No menu item id is checked, so any toolbar menu click reaches this code. Deletion runs
        // only when the current fragment has at least one selected item, and false is returned in
        // every case.
        PageFragment pageFragment = getCurrentFragment();
        if (pageFragment instanceof DownloadFragment) {
            DownloadFragment fragment = (DownloadFragment) pageFragment;
            if (fragment.getSelectedCount() > 0) {
                fragment.deleteSelected();
            }
        }
        if (pageFragment instanceof OfflinePageFragment) {
            OfflinePageFragment fragment = (OfflinePageFragment) pageFragment;
            if (fragment.getSelectedCount() > 0) {
                fragment.deleteSelected();
            }
        }
        return false;
    }

    @Override
    public final void onPageSelected(int i) {
        // The edit item is shown again only when i equals viewPager.b().
        if (viewPager.b() == i) {
            toolbar.s().findItem(R.id.edit).setVisible(true);
        }
    }

    @Override
    public final void setAllSelected(boolean allSelected) {
        // Updates only the bar's box and label. Unlike the select-all row, it does not call back
        // into a fragment.
        selectAllBox.setChecked(allSelected);
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    public final int getCurrentPage() {
        // Returns 0 if initContent has not yet assigned viewPager.
        if (viewPager == null) return 0;
        return viewPager.b();
    }

    public final void showDownloadPage() {
        if (viewPager != null) {
            viewPager.b(1);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves edit mode on the current fragment. The activity handles back
        // normally only when that fragment is not in edit mode or no fragment is found.
        PageFragment pageFragment = getCurrentFragment();
        if (pageFragment instanceof DownloadFragment) {
            DownloadFragment fragment = (DownloadFragment) pageFragment;
            if (fragment.isEditMode()) {
                fragment.exitEditMode();
                return;
            }
        }
        if (pageFragment instanceof OfflinePageFragment) {
            OfflinePageFragment fragment = (OfflinePageFragment) pageFragment;
            if (fragment.isEditMode()) {
                fragment.exitEditMode();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_layout:
                // Flips the bar's state, for example from unchecked to checked with the
                // deselect_all label, then asks the current fragment to select or clear all of its
                // items.
                boolean selectAll = !selectAllBox.isChecked();
                selectAllBox.setChecked(selectAll);
                selectAllText.setText(selectAll ? R.string.deselect_all : R.string.select_all);
                PageFragment pageFragment = getCurrentFragment();
                if (pageFragment instanceof DownloadFragment) {
                    ((DownloadFragment) pageFragment).selectAll(selectAll);
                }
                if (pageFragment instanceof OfflinePageFragment) {
                    ((OfflinePageFragment) pageFragment).selectAll(selectAll);
                }
                break;
        }
    }
}
