/*
 * Gift popup view with a poster, used in portrait. In landscape it hands off to a
 * DefaultGiftHelper built for the same entity. The portrait view shows the icon, title, an action
 * button and the poster, scaled to the bitmap's aspect ratio, and clicks close the popup and open
 * the gift like the default helper.
 */
package gift.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorIds;
import app.webview.LayoutIds;
import u2.ViewIds;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.ViewUtils;

import app.prinolia.AppWallUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.SquareImageView;

import appwall.AppWallManager;
import image.ImageLoader;
import popup.GiftPopup;

public class PosterGiftHelper extends GiftDialogHelper implements View.OnClickListener {
    private Bitmap poster;
    // if landscape, use DefaultGiftHelper.
    private DefaultGiftHelper fallbackHelper;

    public PosterGiftHelper(Context context, GiftEntity entity, Bitmap poster) {
        super(context, entity);
        this.poster = poster;
        // Created up front with the same context and entity, and it keeps its own cached view,
        // separate from this helper's.
        fallbackHelper = new DefaultGiftHelper(context, entity);
    }

    @Override
    public View getView(boolean landscape) {
        // Landscape calls never touch this helper's cache. Portrait always builds with false, so
        // the cached view is the portrait layout.
        if (landscape) { //only portrait supported.
            return fallbackHelper.getView(true);
        }
        return super.getView(false);
    }

    @Override
    protected View createView(boolean landscape) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.giftPosterHelper, null);
        ImageView image = (ImageView) view.findViewById(ViewIds.helperIcon);
        ImageLoader.load(image, entity.getIconPath());
        TextView textView = (TextView) view.findViewById(ViewIds.helperTitle);
        textView.setText(entity.getTitle());
        TextView actionView = (TextView) view.findViewById(ViewIds.helperAction);
        ViewUtils.setBackground(actionView, ColorUtils.createRoundRectDrawable(context.getResources().getColor(ColorIds.giftAction), 0x33FFFFFF,
                DensityUtils.dp2px(context, 3.0f)));
        SquareImageView poster = (SquareImageView) view.findViewById(ViewIds.helperPoster);
        poster.setImageBitmap(this.poster);
        // The ratio is height over width, so a 600x300 bitmap gives 0.5. A null or zero-width
        // bitmap keeps the view's default ratio and avoids dividing by zero.
        if (this.poster != null && this.poster.getWidth() > 0) {
            poster.setRatio((float) this.poster.getHeight() / this.poster.getWidth());
        }

        actionView.setOnClickListener(this);
        poster.setOnClickListener(this);
        image.setOnClickListener(this);
        textView.setOnClickListener(this);
        view.findViewById(ViewIds.helperClose).setOnClickListener(this);
        view.findViewById(ViewIds.giftContent).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Every click closes the popup; only views other than the close button report the stat and
        // open the gift.
        GiftPopup.dismiss();
        if (view.getId() != ViewIds.helperClose) {
            AppWallUtils.reportStat(view.getContext(), 0, 1);
            AppWallManager.getInstance().openGift(entity);
        }
    }
}
