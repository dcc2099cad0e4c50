/*
 * Shows the available themes in a grid and applies the one the user taps by passing its position
 * to ThemeManager.selectTheme, then redraws the grid. applyTheme re-tints the toolbar and
 * refreshes the adapter. The column count follows orientation both at start and on each
 * configuration change.
 */
package com.prisario.browser.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import theme.ThemeManager;
import com.prisario.browser.activity.base.ActivityBase;

import org.easyweb.browser.R;

public class ActivityTheme extends ActivityBase implements AdapterView.OnItemClickListener
{
    private Toolbar toolbar;
    private GridView themeGrid;
    private ThemeAdapter themeAdapter;

    @Override
    public final void applyTheme()
    {
        super.applyTheme();
        ThemeManager.getInstance().tintToolbar(toolbar);
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_theme;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState)
    {
        toolbar = (Toolbar) findViewById(R.id.theme_tb);
        toolbar.a(new ThemeToolbarClickListener(this));
        themeGrid = (GridView) findViewById(R.id.theme_grid);
        // Five columns in landscape, three in portrait.
        themeGrid.setNumColumns(com.lb.library.ScreenUtil.isLandscape(this) ? 5 : 3);
        themeAdapter = new ThemeAdapter(this, getLayoutInflater());
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(this);
        adjustActionBarHeight();
        // Called last because applyTheme uses toolbar and themeAdapter, which must already be set.
        applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // themeGrid is null until initContent runs, so a configuration change before then is
        // skipped.
        if (themeGrid != null)
            themeGrid.setNumColumns(com.lb.library.ScreenUtil.isLandscape(this) ? 5 : 3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position is passed as the theme index, so the adapter's item order decides
        // which theme each cell selects.
        ThemeManager.getInstance().selectTheme(position);
        themeAdapter.notifyDataSetChanged();
    }
}
