/*
 * Gift dialog with a poster image: it binds the poster bitmap, icon, title and description into
 * the activity's views. In portrait it sizes the poster and description text from the screen's
 * height-to-width ratio. The poster and the other views send clicks to GiftDialog.onClick.
 */
package gift.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.webview.LayoutIds;
import u2.ViewIds;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.GiftPosterView;

import giftutil.DescriptionFormatter;
import image.ImageLoader;

public class PosterGiftDialog extends GiftDialog {
    private Bitmap poster;

    public PosterGiftDialog(Activity activity, GiftEntity entity, boolean landscape, Bitmap poster) {
        super(activity, entity, landscape);
        this.poster = poster;
    }

    // adjust weight, topMargin and textSize according to screen size.
    private void adjustPosterLayout(View posterView, TextView descriptionView) {
        // Landscape layouts are used as inflated.
        if (landscape) {
            return;
        }

        LinearLayout.LayoutParams posterParams = (LinearLayout.LayoutParams) posterView.getLayoutParams();
        if (posterParams == null) {
            // Fresh params use height 0, so the weight set below decides the poster's height.
            posterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }
        int width = DimensionUtils.getScreenWidth(activity);
        int height = DimensionUtils.getScreenHeight(activity);
        // The layout is left unchanged when the screen size is not yet known.
        if (width > 0 && height > 0) {
            // Example: 1080x1920 gives 1.777, below 1.78, so weight 100, a 12 dp top margin,
            // spacing 1.2 and 14 sp. A 1080x2340 screen gives 2.17, which takes the last branch:
            // weight 20, 4 dp, 1.4 and 15 sp.
            float scale = (float) height / (float) width;
            float spacing = 1.0f;
            float fontSize = 15f;
            if (scale < 1.67f) {
                posterParams.weight = 100;
                posterParams.topMargin = DensityUtils.dp2px(activity, 8f);
                spacing = 1.1f;
                fontSize = 13f;
            } else if (scale < 1.78f) {
                posterParams.weight = 100;
                posterParams.topMargin = DensityUtils.dp2px(activity, 12f);
                spacing = 1.2f;
                fontSize = 14f;
            } else if (scale < 2) {
                posterParams.weight = 30;
                posterParams.topMargin = DensityUtils.dp2px(activity, 16f);
                spacing = 1.3f;
                fontSize = 14f;
            } else {
                posterParams.weight = 20;
                posterParams.topMargin = DensityUtils.dp2px(activity, 4f);
                spacing = 1.4f;
                fontSize = 15f;
            }
            descriptionView.setLineSpacing(descriptionView.getLineSpacingExtra(), spacing);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // getTextSize is in pixels, so the bottom margin can go negative. For example, a 4 dp
            // margin at 3x density is 12 px, minus 15 sp at 45 px, gives -33.
            int paddingBottom = (int) (posterParams.topMargin - descriptionView.getTextSize());
            posterParams.bottomMargin = paddingBottom;
            posterView.setLayoutParams(posterParams);
        }
    }

    @Override
    public void bindViews() {
        ImageView image = (ImageView) activity.findViewById(ViewIds.dialogIcon);

        GiftPosterView poster = (GiftPosterView) activity.findViewById(ViewIds.dialogPoster);
        poster.setImageBitmap(this.poster);

        TextView title = (TextView) activity.findViewById(ViewIds.dialogTitle);
        TextView description = (TextView) activity.findViewById(ViewIds.dialogDescription);
        title.setText(entity.getTitle());
        description.setText(DescriptionFormatter.format(activity, entity.getDescription()));
        adjustPosterLayout(poster, description);
        // This runs after adjustPosterLayout and replaces the spacing set there: 1.4 for portrait
        // screens at least 360 dp wide, otherwise 1.0.
        if (DimensionUtils.getScreenWidthDp(activity) >= 360 && !landscape) { // adjust line spacing of description
            description.setLineSpacing(description.getLineSpacingExtra(), 1.4f);
        } else {
            description.setLineSpacing(description.getLineSpacingExtra(), 1.0f);
        }
        ImageLoader.load(image, entity.getIconPath());

        image.setOnClickListener(this);
        title.setOnClickListener(this);
        description.setOnClickListener(this);
        activity.findViewById(ViewIds.dialogClose).setOnClickListener(this);
        activity.findViewById(ViewIds.giftContent).setOnClickListener(this);
        activity.findViewById(ViewIds.dialogAction).setOnClickListener(this);
        // Unlike the plain dialog, the poster itself is also clickable.
        activity.findViewById(ViewIds.dialogPoster).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return landscape ? LayoutIds.giftPosterDialogLandscape : LayoutIds.giftPosterDialog;
    }
}
