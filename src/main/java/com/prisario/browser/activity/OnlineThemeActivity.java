/*
 * Theme picker. It loads theme groups through the current ThemeLoader, shows the color group as a
 * grid and each other group as a tab page. The load callback sorts the groups: color themes feed
 * ThemeColorAdapter, the custom group becomes a CustomThemeFragment, and the rest become
 * ThemeGroupFragment pages titled by group type. The loaded themeGroups list is shared state.
 * onPause saves the shown group's id from it, getAllThemes flattens it, and addCustomTheme and
 * removeCustomTheme edit its custom group in place. The field currentTheme, set in applySystemBars
 * and refresh, marks the selected grid item.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.CustomThemeFragment;
import app.bookmark.ui.ThemeGroupFragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.ViewUtils;

import device.DeviceStateUtil;

import com.android.theme.WebDefaultTheme;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import decoration.GridSpacingDecoration;

import result.ApiResult;

import group.ThemeGroup;

import loader.AppThemeLoader;
import loader.ThemeLoader;

import image.ImageLoader;

import org.easyweb.browser.R;

import theme.ThemeManager;

import base.BaseFragment;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;

import java.util.ArrayList;
import java.util.List;

public class OnlineThemeActivity extends WebBaseActivity{
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RecyclerView colorRecyclerView;
    private ThemeColorAdapter themeAdapter;
    private ThemePagerAdapter pagerAdapter;

    private List<ThemeGroup> themeGroups;
    private WebDefaultTheme currentTheme;

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Only result code 1 is handled. Any other code leaves the grid empty and the pager without an
     * adapter.
     */
    private void onThemesLoaded(boolean reload, ApiResult result) {
        if (result.getCode() == 1) {
            themeGroups = (List<ThemeGroup>) result.getData();
            List<String> titles = new ArrayList<>(themeGroups.size());
            List<BaseFragment> fragments = new ArrayList<>(themeGroups.size());
            int position = 0;
            int themeIndex = AppPreferences.getInstance().getThemeGroupIndex();
            // This local value, not the field of the same name, is used for the reload check in
            // the loop.
            WebDefaultTheme currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
            for (int i = 0; i < themeGroups.size(); i++) {
                ThemeGroup themeGroup = themeGroups.get(i);
                if (themeGroup.isColorGroup()) {
                    themeAdapter.setThemes(themeGroup.getThemes());
                } else if (themeGroup.isCustomGroup()) {
                    fragments.add(CustomThemeFragment.newInstance());
                    titles.add(getResources().getString(R.string.custom));
                } else {
                    fragments.add(ThemeGroupFragment.newInstance(themeGroup));
                    titles.add(getResources().getString(BrowserUtils2.getThemeTitleRes(themeGroup.getType())));
                }
                // With reload false, the saved group id always picks the page. With reload true,
                // it picks the page only when the current theme is not custom; otherwise position
                // stays 0. If several groups share the saved id, the last one wins.
                if ((!reload || !currentTheme.isCustom()) && themeGroup.getId() == themeIndex)
                    position = i;
            }
            pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        }
    }

    private void loadThemes(boolean reload) {
        // The ThemeManager's current page is cast to ThemeLoader. The reload flag is carried
        // through the callback lambda into onThemesLoaded.
        ThemeLoader themeLoader = (ThemeLoader) ThemeManager.getInstance().getCurrentPage();
        themeLoader.loadThemes(this, false, result -> onThemesLoaded(reload, result));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_theme;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);

        colorRecyclerView = findViewById(R.id.color_recycler_view);
        // isLandscape comes from the base class: 10 columns in landscape, 5 in portrait.
        // onConfigurationChanged applies the same rule.
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 10 : 5));
        colorRecyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8)));
        themeAdapter = new ThemeColorAdapter();
        colorRecyclerView.setAdapter(themeAdapter);

        AppThemeLoader.getInstance().attach();
        loadThemes(false);
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        ThemeManager.getInstance().applyToTabLayout(tabLayout);
    }

    public BaseFragment getCurrentFragment() {
        try {
            // Rebuilds the tag FragmentPagerAdapter gave the page to find the visible fragment.
            // Any failure, such as pagerAdapter still null before themes load, is caught and
            // returns null.
            String fragmentTag = pagerAdapter.makeFragmentTag(viewPager.getId(), viewPager.getCurrentItem());
            return (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
        if (themeAdapter != null) {
            // The "updateState" payload makes bound holders run only updateSelection, not a full
            // rebind, so thumbnails are not reloaded.
            themeAdapter.notifyItemRangeChanged(0, themeAdapter.getItemCount(), "updateState");
        }
    }

    @Override
    public boolean isSystemBarsTinted() {
        return DeviceStateUtil.isSupported() && (DeviceStateUtil.isEnabled());
    }

    @Override
    public boolean isNavigationBarTinted() {
        return DeviceStateUtil.isSupported() && (DeviceStateUtil.isEnabled());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spanCount = isLandscape ? 10 : 5;
        GridLayoutManager layoutManager = (GridLayoutManager) colorRecyclerView.getLayoutManager();
        // A new layout manager is set only when the span count must change. A rotation that keeps
        // the same count leaves the grid alone.
        if (layoutManager == null || layoutManager.getSpanCount() != spanCount) {
            colorRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        }
    }

    @Override
    protected void onDestroy() {
        ((ThemeLoader) ThemeManager.getInstance().getCurrentPage()).unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the group's id rather than the page position, so onThemesLoaded can find the
        // saved group by matching ids.
        if (themeGroups != null) {
            int position = viewPager.getCurrentItem();
            int index = themeGroups.get(position).getId();
            AppPreferences.getInstance().setThemeGroupIndex(index);
        }
    }

    /**
     * Returns null before themes load. Otherwise it returns the themes of the color, custom and
     * local groups in group order. The first entry equal to currentTheme gets the current accent
     * color; since addAll keeps the same objects, this also changes the theme held inside its
     * group.
     */
    public List<WebDefaultTheme> getAllThemes() {
        if (themeGroups == null)
            return null;
        List<WebDefaultTheme> themes = new ArrayList<>();
        for (ThemeGroup themeGroup : themeGroups) {
            if (themeGroup.isColorGroup() || themeGroup.isCustomGroup() || themeGroup.isLocalGroup())
                themes.addAll(themeGroup.getThemes());
        }
        if (currentTheme != null) {
            for (WebDefaultTheme theme: themes) {
                if (theme.equals(currentTheme)) {
                    theme.setAccentColor(currentTheme.getAccentColor());
                    break;
                }
            }
        }
        return themes;
    }

    /**
     * Inserts at the front of the first custom group's list. It does nothing before loading or
     * when no custom group exists.
     */
    public void addCustomTheme(WebDefaultTheme theme) {
        if (themeGroups == null)
            return;
        for (ThemeGroup themeGroup : themeGroups) {
            if (themeGroup.isCustomGroup()) {
                themeGroup.getThemes().add(0, theme);
                break;
            }
        }
    }

    /**
     * Removal uses the theme's equals and affects only the first custom group.
     */
    public void removeCustomTheme(WebDefaultTheme theme) {
        if (themeGroups == null)
            return;
        for (ThemeGroup themeGroup : themeGroups) {
            if (themeGroup.isCustomGroup()) {
                themeGroup.getThemes().remove(theme);
                break;
            }
        }
    }

    /**
     * Forwards the theme only when the visible page is the custom page. getCurrentFragment returns
     * null otherwise or on failure, which fails the instanceof check.
     */
    public void applyThemeToFragment(WebDefaultTheme theme) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof CustomThemeFragment) {
            ((CustomThemeFragment) fragment).applyTheme(theme);
        }
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnailView;
        private final ImageView selectedView;
        private WebDefaultTheme theme;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.color_theme_view);
            selectedView = itemView.findViewById(R.id.color_theme_selected_view);
            itemView.setOnClickListener(this);
        }

        public void bind(WebDefaultTheme theme) {
            this.theme = theme;
            if (theme.isWallpaper()) {
                // Wallpaper themes show an asset thumbnail named "thumb_" plus the wallpaper name.
                // Other themes show a plain fill of their primary color.
                String imageUrl = "file:///android_asset/skin/wallpaper/thumb_" + theme.getWallpaperName();
                ImageLoader.load(thumbnailView, imageUrl);
            } else {
                thumbnailView.setImageDrawable(new ColorDrawable(theme.getPrimaryColor()));
            }

            updateSelection();
        }

        /**
         * Needs currentTheme to be set first, which applySystemBars does. The check mark is shown
         * only when this item equals currentTheme and is always tinted with the current accent
         * color.
         */
        public void updateSelection() {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(DensityUtils.dp2px(OnlineThemeActivity.this, 1), currentTheme.equals(theme)
                    ? currentTheme.getAccentColor() : 0x33FFFFFF);
            ViewUtils.setHidden(selectedView, !currentTheme.equals(theme));
            androidx.core.widget.ImageViewCompat.setImageTintList(selectedView, ColorStateList.valueOf(currentTheme.getAccentColor()));
        }

        @Override
        public void onClick(View v) {
            // Passes a copy made with the theme's own type, together with the list from
            // getAllThemes, which is null if groups have not loaded.
            WebDefaultTheme theme = this.theme.copy(this.theme.getType());
            List<WebDefaultTheme> themes = getAllThemes();
            ActivityThemeSelect.startThemeSelect(OnlineThemeActivity.this, themes, theme);
        }
    }

    private class ThemeColorAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        List<WebDefaultTheme> themes;

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            holder.bind(themes.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position, @NonNull List payloads) {
            // Bindings carrying the "updateState" payload only redraw the selection. Any other
            // payload falls back to the full bind through the super call.
            if (payloads.contains("updateState")) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(themes);
        }

        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThemeViewHolder(getLayoutInflater().inflate(R.layout.color_theme_item, parent, false));
        }

        /**
         * Keeps the group's own list, not a new list, and redraws every item.
         */
        public void setThemes(List<WebDefaultTheme> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }
    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<BaseFragment> fragments;

        public ThemePagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null fragment list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without a titles list, the fragment's class name is used as the tab title.
            return titles == null ? fragments.get(position).getClass().getSimpleName() :  titles.get(position);
        }

        // Same tag the pager adapter gives the fragments it adds
        public String makeFragmentTag(int viewId, int position) {
            // getItemId returns the position by default, so view id 42 at page 1 gives
            // "android:switcher:42:1".
            return "android:switcher" + ":" + viewId + ":" + getItemId(position);
        }
    }
}
