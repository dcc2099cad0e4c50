/*
 * The gift dialog without a poster. It fills the icon, title and formatted description in the
 * hosting activity's views and sends clicks on them, the content area, the close button and the
 * action button to GiftDialog.onClick.
 */
package gift.dialog;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.webview.LayoutIds;
import u2.ViewIds;

import com.prisario.appwall.GiftEntity;

import giftutil.DescriptionFormatter;
import image.ImageLoader;

public class PlainGiftDialog extends GiftDialog {
    public PlainGiftDialog(Activity activity, GiftEntity entity, boolean landscape) {
        super(activity, entity, landscape);
    }

    @Override
    public void bindViews() {
        ImageView image = (ImageView) activity.findViewById(ViewIds.dialogIcon);
        TextView title = (TextView) activity.findViewById(ViewIds.dialogTitle);
        TextView description = (TextView) activity.findViewById(ViewIds.dialogDescription);
        title.setText(entity.getTitle());
        description.setText(DescriptionFormatter.format(activity, entity.getDescription()));
        ImageLoader.load(image, entity.getIconPath());

        image.setOnClickListener(this);
        title.setOnClickListener(this);
        description.setOnClickListener(this);
        activity.findViewById(ViewIds.giftContent).setOnClickListener(this);
        activity.findViewById(ViewIds.dialogClose).setOnClickListener(this);
        activity.findViewById(ViewIds.dialogAction).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Landscape and portrait use separate layouts that share the same view ids.
        return landscape ? LayoutIds.giftDialogLandscape : LayoutIds.giftDialog;
    }
}
