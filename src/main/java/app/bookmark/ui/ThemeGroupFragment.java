/*
 * Shows one theme group as a grid. The group is chosen by the id stored under "ThemeGroupId" in
 * the fragment arguments, or in saved state when the arguments lack it. initView resolves the id,
 * finds that group's themes through the registry's ThemeLoader, and gives them to ThemeAdapter.
 * Tapping a cell opens the theme selection screen through OnlineThemeActivity. The fragment caches
 * the current theme in initView and refresh, and the holders compare against that cached value, so
 * the check mark moves only after refresh runs.
 */
package app.bookmark.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.StringUtils;
import app.utils.ViewUtils;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.ActivityThemeSelect;
import com.prisario.browser.activity.OnlineThemeActivity;

import decoration.GridSpacingDecoration;
import group.ThemeGroup;
import image.ImageLoader;
import loader.ThemeLoader;
import skin.ThemeRegistry;
import theme.ThemeManager;
import widget.CornerHelper;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class ThemeGroupFragment
  extends BaseFragment
{
  private RecyclerView recyclerView;
  /**
   * -1 means no group. It stays -1 when neither the arguments nor the saved state supply an id.
   */
  private int groupId;
  private ThemeAdapter adapter;
  private int spacing;
  /**
   * Snapshot of ThemeManager's current theme, which the holders read through getCurrentTheme. It
   * changes only in initView and refresh.
   */
  private WebDefaultTheme currentTheme;
  
  public ThemeGroupFragment()
  {
    groupId = -1;
  }
  
  private class ThemeHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnLongClickListener
  {
    private final ImageView imageView;
    private final ImageView checkView;
    private final TextView nameView;
    private WebDefaultTheme theme;
    
    public ThemeHolder(View view)
    {
      super(view);
      this.imageView = (ImageView) view.findViewById(R.id.theme_image);
      this.checkView = (ImageView) view.findViewById(R.id.theme_check);
      this.nameView = (TextView) view.findViewById(R.id.theme_name);
      
      this.imageView.setOnLongClickListener(this);
      this.imageView.setOnClickListener(this);
      
      CornerHelper.setCorner(this.imageView, spacing);
      // The theme name label is shown only in debug builds. Otherwise it keeps its layout
      // visibility.
      if (Logger.DEBUG)
      {
        this.nameView.setVisibility(View.VISIBLE);
        CornerHelper.setCorner(this.nameView, spacing);
      }
    }
    
    public void bind(WebDefaultTheme theme)
    {
      this.theme = theme;
      Object background = theme.getWindowBackground(0);
      if (background instanceof Drawable) {
        ImageLoader.load(imageView, (Drawable) background);
      } else if (background instanceof Integer) {
        ImageLoader.load(imageView, (Integer) background);
      } else {
        ImageLoader.load(imageView, background.toString());
      }
      
      if (Logger.DEBUG) {
        this.nameView.setText(theme.getName());
      }
      this.updateState();
    }
    
    /**
     * Uses the cached theme rather than asking ThemeManager. The mark is hidden in night mode or
     * when this theme differs from the cache, so at most the cached theme's cells show it.
     */
    public void updateState()
    {
      if ((getCurrentTheme(ThemeGroupFragment.this) != null && getCurrentTheme(ThemeGroupFragment.this).isNightMode()) || (!StringUtils.isEqual(theme, getCurrentTheme(ThemeGroupFragment.this))))
      {
        ViewUtils.setHidden(this.checkView, true);
      }
      else
      {
        ViewUtils.setHidden(this.checkView, false);
        ImageViewCompat.setImageTintList(this.checkView, ColorStateList.valueOf(getCurrentTheme(ThemeGroupFragment.this).getThemeColor()));
        GradientDrawable g = new GradientDrawable();
        g.setStroke(DensityUtils.dp2px(activity, 2.0F), getCurrentTheme(ThemeGroupFragment.this).getThemeColor());
        g.setCornerRadius(DensityUtils.dp2px(activity, 6.0F));
        this.checkView.setBackground(g);
      }
    }
    
    public void selectTheme(WebDefaultTheme theme)
    {
      // The theme is given type 2 before launch, and the selection screen starts only inside an
      // OnlineThemeActivity.
      theme = theme.setType(2);
      if (activity instanceof OnlineThemeActivity)
      {
        List<WebDefaultTheme> themes = ((OnlineThemeActivity) activity).getAllThemes();
        ActivityThemeSelect.startThemeSelect(activity, themes, theme);
      }
    }
    
    @Override
    public void onClick(View view)
    {
      // Taps are ignored until bind has set a theme.
      if (view == this.imageView) {
        if (this.theme != null) {
          selectTheme(theme);
        }
      }
    }
    
    @Override
    public boolean onLongClick(View view)
    {
      // Returning false leaves the long press unconsumed.
      return false;
    }
  }
  
  private class ThemeAdapter
    extends RecyclerView.Adapter<ThemeHolder>
  {
    private List<WebDefaultTheme> themes;
    
    @Override
    public void onBindViewHolder(ThemeHolder viewHolder, int position)
    {
      // Positions map straight to list indexes, since this grid has no add cell.
      viewHolder.bind(this.themes.get(position));
    }
    
    @Override
    public void onBindViewHolder(ThemeHolder viewHolder, int position, List<Object> payloads)
    {
      // The "updateState" payload refreshes only the check mark. Other payloads fall back to a
      // full bind.
      if (payloads.contains("updateState")) {
        viewHolder.updateState();
      } else {
        super.onBindViewHolder(viewHolder, position, payloads);
      }
    }
    
    @Override
    public int getItemCount()
    {
      return CollectionUtils.size(this.themes);
    }
    
    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return new ThemeHolder(activity.getLayoutInflater().inflate(R.layout.picture_theme_item, parent, false));
    }
    
    /**
     * Keeps the given list by reference; getThemes supplies either a group's list or a new empty
     * one.
     */
    public ThemeAdapter(List<WebDefaultTheme> themes)
    {
      this.themes = themes;
    }
  }
  
  /**
   * Stores only the group's id, which initView later resolves back to its themes.
   */
  public static ThemeGroupFragment newInstance(ThemeGroup group)
  {
    ThemeGroupFragment fragment = new ThemeGroupFragment();
    Bundle args = new Bundle();
    args.putInt("ThemeGroupId", group.getId());
    fragment.setArguments(args);
    return fragment;
  }
  
  /**
   * Three columns on phones and four on tablets, plus one in landscape.
   */
  private int getSpanCount(Context context, boolean landscape)
  {
    int spanCount = DimensionUtils.isTablet(context) ? 4 : 3;
    if (landscape) {
      spanCount += 1;
    }
    return spanCount;
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
    // Refreshes the cached theme before the payload update, so every cell compares against the new
    // current theme.
    this.currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
    if (this.adapter != null) {
      this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount(), "updateState");
    }
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_theme;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    int spanCount = getSpanCount(activity, isLandscape);
    GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
    // The layout manager is replaced only when the span count actually changes.
    if ((layoutManager != null) && (layoutManager.getSpanCount() == spanCount)) {
      return;
    }
    layoutManager = new GridLayoutManager(activity, spanCount);
    this.recyclerView.setLayoutManager(layoutManager);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the id only when one was resolved, so saved state never holds -1 from this fragment.
    if (this.groupId != -1) {
      outState.putInt("ThemeGroupId", this.groupId);
    }
  }
  
  @Override
  protected void initView(View viewCreated, LayoutInflater inflater, Bundle savedInstanceState)
  {
    // Without arguments, the method returns before anything is set up, leaving the recycler view
    // and the adapter unset.
    Bundle args = getArguments();
    if (args == null) {
      return;
    }
    this.spacing = DensityUtils.dp2px(this.activity, 6.0F);
    this.currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
    this.groupId = args.getInt("ThemeGroupId", -1);
    // Saved state is read only when the arguments gave no id.
    if ((this.groupId == -1) && (savedInstanceState != null)) {
      this.groupId = savedInstanceState.getInt("ThemeGroupId", -1);
    }
    this.recyclerView = ((RecyclerView) viewCreated.findViewById(R.id.theme_recycler_view));
    this.recyclerView.setLayoutManager(new GridLayoutManager(activity, getSpanCount(activity, isLandscape)));
    this.recyclerView.addItemDecoration(new GridSpacingDecoration(this.recyclerView.getPaddingLeft()));
    // getThemes needs groupId, so the adapter is created only after the id has been resolved.
    this.adapter = new ThemeAdapter(getThemes());
    this.recyclerView.setAdapter(this.adapter);
  }
  
  public List<WebDefaultTheme> getThemes()
  {
    // Scans every group for the id. No match, including an id of -1, yields a new empty list and
    // an empty grid.
    List<ThemeGroup> themeGroups = ((ThemeLoader) ThemeRegistry.getInstance().getThemeLoader()).getThemeGroups();
    for (ThemeGroup group : themeGroups) {
      if (group.getId() == groupId) {
        return group.getThemes();
      }
    }
    return new ArrayList<>();
  }
  
  static WebDefaultTheme getCurrentTheme(ThemeGroupFragment fragment)
  {
    return fragment.currentTheme;
  }
}
