/*
 * Shows the user's custom themes in a grid whose position 0 is an add cell and whose other cells
 * show each theme's background. Tapping the add cell opens the image picker with request code 1,
 * and that result is sent to a crop screen with request code 2. The cropped file's path becomes a
 * new theme, which is put at the head of the adapter's list, dispatched to ThemeManager and saved
 * through the ThemeLoader. applyTheme takes a theme out of the adapter and the loader; if that
 * theme was current, it dispatches the loader's default theme instead. Each saveCustomThemes call
 * is handed the adapter's own list, so the adapter must be changed before the save.
 */
package app.bookmark.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.dialog.SkinMenuDialog;
import app.utils.CollectionUtils;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.StringUtils;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import app.utils.Throttle;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.ActivityThemeSelect;
import com.prisario.browser.activity.OnlineThemeActivity;
import com.prisario.browser.activity.UCropActivity;
import com.prisario.browser.activity.base.WebBaseActivity;

import imagecrop.CropIntentBuilder;

import decoration.GridSpacingDecoration;
import loader.ThemeLoader;
import image.ImageLoader;
import skin.Theme;
import skin.ThemeRegistry;
import theme.ThemeManager;
import executor.BackgroundExecutor;
import widget.CornerHelper;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

/**
 * The recycler view, the adapter and the corner spacing are all set in initView, so the holders
 * and the handlers below expect initView to have run.
 */
public class CustomThemeFragment
  extends BaseFragment
{
  private RecyclerView recyclerView;
  private CustomThemeAdapter adapter;
  /**
   * Corner radius for the cells: 6dp in pixels. The holder constructors read it, so it is set
   * before the adapter is attached.
   */
  private int spacing;
  
  /**
   * Header cell. updateState switches between a large add layout when there are no custom themes
   * and a plain title when there are some.
   */
  private class AddHolder
    extends RecyclerView.ViewHolder
  {
    private View addLayout;
    private View imageTitle;
    private View addButton;
    
    public AddHolder(View view)
    {
      super(view);
      this.addLayout = view.findViewById(R.id.add_layout);
      this.imageTitle = view.findViewById(R.id.image_title);
      this.addButton = view.findViewById(R.id.add_button);
      this.addButton.setOnClickListener(this::pickImage);
    }
    
    private void pickImage(View view)
    {
      try
      {
        // Opens the gallery picker for images only. The chosen image comes back in
        // onActivityResult under request code 1.
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        CustomThemeFragment.this.startActivityForResult(intent, 1);
      }
      catch (Exception e)
      {
        ToastUtil.show(activity, R.string.failed);
        Logger.d("AddHolder", e);
      }
    }
    
    public void updateState(int themeSize)
    {
      // With zero custom themes, the add layout is shown and its button gets a 30dp rounded
      // background in the current theme color. Otherwise only the title shows.
      if (themeSize == 0)
      {
        this.addLayout.setVisibility(View.VISIBLE);
        this.imageTitle.setVisibility(View.GONE);
        
        Drawable drawable = ColorUtils.createRoundRectDrawable(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 0x33FFFFFF, DensityUtils.dp2px(activity, 30.0F));
        ViewUtils.setBackground(this.addButton, drawable);
      }
      else
      {
        this.addLayout.setVisibility(View.GONE);
        this.imageTitle.setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * Cell built for view type 1, which getItemViewType gives to position 0. Tapping anywhere on it
   * starts the same picker as AddHolder.
   */
  private class CameraAddHolder
    extends RecyclerView.ViewHolder
  {
    public CameraAddHolder(View view)
    {
      super(view);
      view.setOnClickListener(this::pickImage);
      CornerHelper.setCorner(view.findViewById(R.id.theme_add_image), spacing);
    }
    
    private void pickImage(View view)
    {
      // The picker opens only when Throttle.tryAcquire() returns true; otherwise the tap is
      // ignored.
      if (Throttle.tryAcquire())
      {
        try
        {
          Intent intent = new Intent("android.intent.action.PICK", null);
          intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
          CustomThemeFragment.this.startActivityForResult(intent, 1);
        }
        catch (Exception e)
        {
          ToastUtil.show(activity, R.string.failed);
          Logger.d("AddHolder", e);
        }
      }
    }
  }
  
  /**
   * Cell for one saved custom theme. A tap opens the selection screen and a long press opens the
   * skin menu.
   */
  private class PictureHolder
    extends RecyclerView.ViewHolder
    implements View.OnLongClickListener, View.OnClickListener
  {
    private final ImageView imageView;
    private final ImageView checkView;
    private WebDefaultTheme theme;
    
    public PictureHolder(View view)
    {
      super(view);
      this.imageView = (ImageView) view.findViewById(R.id.theme_image);
      this.checkView = (ImageView) view.findViewById(R.id.theme_check);
      
      this.imageView.setOnLongClickListener(this);
      this.imageView.setOnClickListener(this);
      CornerHelper.setCorner(this.imageView, spacing);
    }
    
    public void bind(WebDefaultTheme theme)
    {
      this.theme = theme;
      // The background can be a Drawable, an Integer, or another object whose string form is
      // passed to ImageLoader. A null value here would throw at toString.
      Object background = theme.getWindowBackground(0);
      if (background instanceof Drawable) {
        ImageLoader.load(imageView, (Drawable) background);
      } else if (background instanceof Integer) {
        ImageLoader.load(imageView, (Integer) background);
      } else {
        ImageLoader.load(imageView, background.toString());
      }
      this.updateState();
    }
    
    public void updateState()
    {
      Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
      // The check mark is hidden in night mode and on every cell that does not equal the current
      // theme. So it can appear only on the current theme's cell, outside night mode.
      if ((currentTheme != null && currentTheme.isNightMode()) || !StringUtils.isEqual(this.theme, currentTheme)) {
        ViewUtils.setHidden(this.checkView, true);
      } else {
        ViewUtils.setHidden(this.checkView, false);
        ImageViewCompat.setImageTintList(this.checkView, ColorStateList.valueOf(currentTheme.getThemeColor()));
        // Adds a 2dp border with 6dp rounded corners in the current theme color around the check
        // mark, matching its tint.
        GradientDrawable g = new GradientDrawable();
        g.setStroke(DensityUtils.dp2px(activity, 2.0F), currentTheme.getThemeColor());
        g.setCornerRadius(DensityUtils.dp2px(activity, 6.0F));
        this.checkView.setBackground(g);
      }
    }
    
    public void selectTheme(WebDefaultTheme theme)
    {
      // The theme is given type 2 before the selection screen starts. The screen is launched only
      // when the host is an OnlineThemeActivity, which supplies the full theme list.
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
      selectTheme(this.theme);
    }
    
    @Override
    public boolean onLongClick(View view)
    {
      // The menu opens only when the host is a WebBaseActivity. Returning true consumes the long
      // press either way.
      if (activity instanceof WebBaseActivity) {
        SkinMenuDialog.newInstance(theme).show(((WebBaseActivity) activity).getDialogFragmentManager(), null);
      }
      return true;
    }
  }
  
  /**
   * Adapter positions are offset by one from the list: position 0 is the add cell and list index i
   * shows at position i + 1.
   */
  private class CustomThemeAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    /**
     * Holds the same list object passed to setThemes, so addTheme and removeTheme change the
     * loader-supplied list in place. It stays null until setThemes or addTheme runs.
     */
    private List<WebDefaultTheme> themes;
    
    public void addTheme(WebDefaultTheme theme)
    {
      if (this.themes == null) {
        this.themes = new ArrayList<>();
      }
      // Adding at list index 0 puts the item at adapter position 1, just after the add cell.
      // Example: with 3 themes, the new one lands at position 1 and the count becomes 5.
      this.themes.add(0, theme);
      notifyItemInserted(1);
      // Keeps the OnlineThemeActivity's own custom list in step with the adapter.
      if (activity instanceof OnlineThemeActivity) {
        ((OnlineThemeActivity) activity).addCustomTheme(theme);
      }
    }
    
    public List<WebDefaultTheme> getThemes()
    {
      return this.themes;
    }
    
    @Override
    public int getItemCount()
    {
      // The extra 1 is the add cell, so an empty or null list still shows one cell.
      return CollectionUtils.size(this.themes) + 1;
    }
    
    @Override
    public int getItemViewType(int position)
    {
      // Position 0 gets view type 1 (CameraAddHolder) and every later position gets type 2
      // (PictureHolder).
      return position == 0 ? 1 : 2;
    }
    
    public void removeTheme(WebDefaultTheme theme)
    {
      if (this.themes != null)
      {
        // The list index is shifted by one to get the adapter position. Example: removing the
        // theme at index 2 notifies position 3. A theme not in the list changes nothing.
        int index = this.themes.indexOf(theme);
        if (index >= 0)
        {
          this.themes.remove(index);
          index++;
          notifyItemRemoved(index);
          if (activity instanceof OnlineThemeActivity) {
            ((OnlineThemeActivity) activity).removeCustomTheme(theme);
          }
        }
      }
    }
    
    public void setThemes(List<WebDefaultTheme> themes)
    {
      // Replaces the list by reference and redraws every cell.
      this.themes = themes;
      notifyDataSetChanged();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      int size = CollectionUtils.size(this.themes);
      if ((viewHolder instanceof AddHolder)) {
        ((AddHolder) viewHolder).updateState(size);
      } else if ((viewHolder instanceof PictureHolder))
      {
        // position 0 is the add item, so themes start at 1
        ((PictureHolder) viewHolder).bind(this.themes.get(position - 1));
      }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // Type 0 inflates the header layout, type 1 the add cell, and any other type a picture cell.
      if (viewType == 0) {
        return new AddHolder(activity.getLayoutInflater().inflate(R.layout.custom_theme_header_item, parent, false));
      }
      if (viewType == 1) {
        return new CameraAddHolder(activity.getLayoutInflater().inflate(R.layout.custom_theme_add_item, parent, false));
      }
      return new PictureHolder(activity.getLayoutInflater().inflate(R.layout.picture_theme_item, parent, false));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads)
    {
      // The "updateState" payload only refreshes the add-layout state or the check mark, without
      // reloading images. Any other payload falls back to a full bind.
      if (payloads.contains("updateState"))
      {
        int size = CollectionUtils.size(this.themes);
        if ((viewHolder instanceof AddHolder)) {
          ((AddHolder) viewHolder).updateState(size);
        } else if ((viewHolder instanceof PictureHolder)) {
          ((PictureHolder) viewHolder).updateState();
        }
      }
      else
      {
        super.onBindViewHolder(viewHolder, position, payloads);
      }
    }
  }
  
  /**
   * Crops to the screen's width-to-height ratio, caps the result at screen width by height, and
   * limits the working bitmap size to the screen height. The output goes to ImageLoader's crop
   * file and returns to this fragment under request code 2.
   */
  private void startCrop(Intent data)
  {
    int w = DimensionUtils.getScreenWidth(activity);
    int h = DimensionUtils.getScreenHeight(activity);
    CropIntentBuilder.Options options = new CropIntentBuilder.Options();
    options.setMaxBitmapSize(h);
    CropIntentBuilder.of(data.getData(), Uri.fromFile(ImageLoader.getCropFile()))
      .withAspectRatio(w, h).withMaxResultSize(w, h).withOptions(options).start(activity, UCropActivity.class, this, 2);
  }
  
  private int getSpanCount(Context context, boolean landscape)
  {
    // Three columns on phones and four on tablets, plus one in landscape. For example, a phone in
    // landscape gets 4 and a tablet in landscape gets 5.
    int spanCount = DimensionUtils.isTablet(context) ? 4 : 3;
    if (landscape) {
      spanCount += 1;
    }
    return spanCount;
  }
  
  public static CustomThemeFragment newInstance()
  {
    return new CustomThemeFragment();
  }
  
  /**
   * Removes the given theme from the adapter and from the current page's ThemeLoader, in that
   * order, before deciding what to dispatch.
   */
  public void applyTheme(WebDefaultTheme theme)
  {
    this.adapter.removeTheme(theme);
    ThemeLoader loader = (ThemeLoader) ThemeManager.getInstance().getCurrentPage();
    loader.removeTheme(theme);
    // the removed theme was the active one, so fall back to the default theme
    if (StringUtils.isEqual(theme, ThemeManager.getInstance().getCurrentTheme())) {
      WebDefaultTheme saveTheme = loader.getDefaultTheme();
      Theme manageTheme = ThemeManager.getInstance().getCurrentTheme();
      // If the user changed the current theme's color away from its default, that color is copied
      // onto the default theme, so the fallback keeps it.
      if (manageTheme.getDefaultColor() != manageTheme.getThemeColor()) {
        saveTheme.setThemeColor(manageTheme.getThemeColor());
      }
      // The dispatch runs on a background executor, while saving the adapter list is posted back
      // to the UI thread.
      BackgroundExecutor.execute(new Runnable()
      {
        
        @Override
        public void run()
        {
          // When the current theme has type 999, the default theme is set to type 999 before it is
          // dispatched. Otherwise it is dispatched as returned by the loader.
          if (manageTheme.getType() == 999) {
            CustomThemeFragment.this.activity.runOnUiThread(() -> applyLoaderThemes(loader));
            WebDefaultTheme customTheme = saveTheme.setType(999);
            ThemeManager.getInstance().dispatchCallback(customTheme);
          } else {
            CustomThemeFragment.this.activity.runOnUiThread(() -> applyLoaderThemesAfterSave(loader));
            ThemeManager.getInstance().dispatchCallback(saveTheme);
          }
        }
        
        private void applyLoaderThemes(ThemeLoader loader)
        {
          loader.saveCustomThemes(CustomThemeFragment.this.adapter.getThemes());
        }
        
        private void applyLoaderThemesAfterSave(ThemeLoader loader)
        {
          loader.saveCustomThemes(CustomThemeFragment.this.adapter.getThemes());
        }
        
      });
    } else {
      // The removed theme was not current, so only position 0 gets the "updateState" payload
      // before the shortened list is saved.
      this.adapter.notifyItemRangeChanged(0, 1, "updateState");
      loader.saveCustomThemes(this.adapter.getThemes());
    }
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
    if (this.adapter != null) {
      // Sends the "updateState" payload to every cell, so the check mark follows the current theme
      // without rebinding images.
      this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount(), "updateState");
    }
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_custom_theme;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1 is the picker result. Its intent is handed to startCrop on the UI thread.
    if (requestCode == 1)
    {
        if ((resultCode == Activity.RESULT_OK) && (data != null))
        {
            this.activity.runOnUiThread(() -> this.startCrop(data));
        }
    } else if ((requestCode == 2))
    {
        if ((resultCode == Activity.RESULT_OK) && (data != null))
        {
            // Request 2 is the crop result. A missing output URI leaves path null, which produces
            // a toast instead of a theme.
            Uri uri = CropIntentBuilder.getOutputUri(data);
            String path = uri != null ? uri.getPath() : null;
            BackgroundExecutor.execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    if (path == null)
                    {
                      ToastUtil.show(CustomThemeFragment.this.activity.getApplicationContext(), R.string.skin_result_null);
                    } else
                    {
                      // The theme is built off the main thread, with its image path set to the
                      // cropped file and both theme and accent colors set to
                      // ThemeManager.primaryColor.
                      ThemeLoader loader = (ThemeLoader) ThemeRegistry.getInstance().getThemeLoader();
                      WebDefaultTheme theme = loader.createCustomTheme();
                      theme.setImagePath(path);
                      theme.setThemeColor(ThemeManager.primaryColor);
                      theme.setAccentColor(ThemeManager.primaryColor);
                      CustomThemeFragment.this.activity.runOnUiThread(() -> applyLoadedTheme(theme, loader));
                    }
                }
                
                private void applyLoadedTheme(WebDefaultTheme theme, ThemeLoader loader)
                {
                    // The adapter gets the value returned by setType(2), while dispatchCallback is
                    // given theme itself. The list is saved only after the insert, so the new
                    // theme is included.
                    WebDefaultTheme customTheme = theme.setType(2);
                    CustomThemeFragment.this.adapter.addTheme(customTheme);
                    ThemeManager.getInstance().dispatchCallback(theme);
                    loader.saveCustomThemes(CustomThemeFragment.this.adapter.getThemes());
                }
                
            });
        }
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The grid is rebuilt only when the span count for the new orientation differs from the
    // current one.
    int spanCount = getSpanCount(activity, isLandscape);
    GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
    if ((layoutManager != null) && (layoutManager.getSpanCount() == spanCount)) {
      return;
    }
    layoutManager = new GridLayoutManager(activity, spanCount);
    this.recyclerView.setLayoutManager(layoutManager);
  }
  
  @Override
  protected void initView(View viewCreated, LayoutInflater inflater, Bundle savedInstanceState)
  {
    // Set before the adapter is created, because every holder constructor reads it.
    this.spacing = DensityUtils.dp2px(activity, 6.0F);
    
    this.recyclerView = ((RecyclerView) viewCreated.findViewById(R.id.custom_recycler_view));
    GridLayoutManager layoutManager = new GridLayoutManager(activity, getSpanCount(activity, isLandscape));
    this.recyclerView.setLayoutManager(layoutManager);
    // The grid gap equals the recycler view's left padding.
    this.recyclerView.addItemDecoration(new GridSpacingDecoration(this.recyclerView.getPaddingLeft()));
    
    this.adapter = new CustomThemeAdapter();
    this.recyclerView.setAdapter(this.adapter);
    reload();
  }
  
  @Override
  protected Object loadData()
  {
    return ((ThemeLoader) ThemeManager.getInstance().getCurrentPage()).getCustomThemes();
  }
  
  @Override
  protected void onDataLoaded(Object data)
  {
    // Unchecked cast: loadData returns the loader's custom theme list, which is handed straight to
    // the adapter.
    List<WebDefaultTheme> themes = (List<WebDefaultTheme>) data;
    this.adapter.setThemes(themes);
  }
  
  @Override
  public void refreshData()
  {
    super.refreshData();
  }
}
