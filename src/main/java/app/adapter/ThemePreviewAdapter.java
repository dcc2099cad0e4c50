/*
 * Pages through WebDefaultTheme previews in a BasePagerAdapter, one inflated holder per page. Each
 * bind draws the theme's background variant 2. A GradientDrawable gets its top corners rounded and
 * goes into the colour layer. An Integer or any other object goes into the image layer. The layer
 * not used is cleared. A top overlay image is then chosen from the theme's type and, for picture
 * themes, from the current ThemeLoader. The refresh, reload and apply methods walk only the
 * holders BasePagerAdapter currently keeps.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.music.view.viewpager.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

import image.ImageLoader;
import app.utils.DensityUtils;
import theme.ThemeManager;
import loader.ThemeLoader;
import theme.view.ThemeViewApplier;

public class ThemePreviewAdapter extends BasePagerAdapter {
    private final List<WebDefaultTheme> themes = new ArrayList<>();
    private final WebBaseActivity activity;
    /**
     * The 12 dp preview corner radius, converted to pixels once in the constructor.
     */
    private final int cornerRadius;

    public ThemePreviewAdapter(WebBaseActivity activity) {
        this.activity = activity;
        this.cornerRadius = DensityUtils.dp2px(activity, 12.0F);
    }

    /**
     * The list must not be null, since addAll rejects null; observers are notified at once.
     */
    public void setThemes(List<WebDefaultTheme> list) {
        themes.clear();
        themes.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public boolean isHolderUpToDate(Holder holder) {
        // Compares by identity, so a holder counts as stale when its page now holds a different
        // object, even an equal one.
        return themes.get(holder.getPosition()) == ((ThemePreviewHolder) holder).theme;
    }

    @Override
    public void onBindHolder(Holder holder) {
        ((ThemePreviewHolder) holder).bind(themes.get(holder.getPosition()));
    }

    @Override
    public Holder onCreateHolder(int position) {
        return new ThemePreviewHolder(View.inflate(activity, R.layout.activity_theme_select_item, null));
    }

    private class ThemePreviewHolder extends BasePagerAdapter.Holder {
        private final ImageView colorView;
        private final ImageView imageView;
        private final ImageView topImageView;

        private WebDefaultTheme theme;

        public ThemePreviewHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.background_color);
            this.imageView = itemView.findViewById(R.id.background_image);
            this.topImageView = itemView.findViewById(R.id.top_image);
        }

        // Color themes always get the black overlay; picture themes depend on the current loader.
        private void updateTopImage() {
            if (this.theme != null) {
                if (this.theme.getType() != 0) {
                    ThemeLoader theme2 = (ThemeLoader) ThemeManager.getInstance().getCurrentPage();
                    // A light theme gets the black picture overlay, any other theme the white one.
                    this.topImageView.setImageResource(theme2.isLightTheme(this.theme) ? R.drawable.theme_preview_picture_black : R.drawable.theme_preview_picture_white);
                    return;
                }
            }
            this.topImageView.setImageResource(R.drawable.theme_preview_color_black);
        }

        public void bind(WebDefaultTheme theme) {
            this.theme = theme;
            if (theme != null) {
                Object obj = theme.getBackground(2);
                if (obj instanceof GradientDrawable) {
                    ((GradientDrawable) obj).setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                    Drawable drawable = (Drawable) obj;
                    ImageLoader.load(this.colorView, drawable);
                    this.imageView.setImageDrawable(null);
                } else if (obj instanceof Integer) {
                    this.colorView.setImageDrawable(null);
                    ImageLoader.load(this.imageView, (Integer) obj);
                } else {
                    this.colorView.setImageDrawable(null);
                    // Objects that are neither a gradient nor an Integer go to
                    // ImageLoader.loadImage with default_pic_v as the fallback resource.
                    ImageLoader.loadImage(this.imageView, obj, R.drawable.default_pic_v);
                }
            }
            // Also runs for a null theme, which then gets the colour overlay and keeps its
            // previous backgrounds.
            updateTopImage();
        }

        /**
         * Recomputes only the overlay; the backgrounds stay as bound.
         */
        public void refreshTopImage() {
            updateTopImage();
        }

        public void reloadTopImage() {
            updateTopImage();
        }
    }

    /**
     * Returns the live internal list; changes made through it skip notifyDataSetChanged.
     */
    public List<WebDefaultTheme> getThemes() {
        return themes;
    }

    /**
     * Touches only holders that already exist; pages created later pick up the overlay in bind.
     */
    public void refreshTopImages() {
        for (BasePagerAdapter.Holder holder : getHolders()) {
            ((ThemePreviewHolder) holder).refreshTopImage();
        }
    }

    public void applyToViews(ThemeViewApplier applier) {
        for (BasePagerAdapter.Holder holder : getHolders()) {
            applier.apply(holder.itemView);
        }
    }

    public void reloadTopImages() {
        for (BasePagerAdapter.Holder holder : getHolders()) {
            ((ThemePreviewHolder) holder).reloadTopImage();
        }
    }
}
