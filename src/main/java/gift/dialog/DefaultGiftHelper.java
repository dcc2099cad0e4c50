/*
 * Builds the standard gift popup view for one GiftEntity: icon, title, a styled description and an
 * action button on a rounded background. Every clickable part shares one handler, which closes
 * GiftPopup and, for anything other than the close button, reports a stat and opens the gift
 * through AppWallManager. GiftDialogHelper.create uses it when no poster is ready, and
 * PosterGiftHelper uses it for landscape.
 */
package gift.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorIds;
import app.webview.LayoutIds;
import app.resources.TextStyleIds;
import u2.ViewIds;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.ViewUtils;

import app.prinolia.AppWallUtils;

import com.prisario.appwall.GiftEntity;

import appwall.AppWallManager;
import giftutil.DescriptionFormatter;
import image.ImageLoader;
import popup.GiftPopup;

public class DefaultGiftHelper extends GiftDialogHelper implements View.OnClickListener {
    public DefaultGiftHelper(Context context, GiftEntity entity) {
        super(context, entity);
    }

    @Override
    protected View createView(boolean landscape) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.giftHelper, null);
        ImageView image = (ImageView) view.findViewById(ViewIds.helperIcon);
        ImageLoader.load(image, entity.getIconPath());
        TextView titleView = (TextView) view.findViewById(ViewIds.helperTitle);
        titleView.setText(entity.getTitle());
        TextView infoView = (TextView) view.findViewById(ViewIds.helperDescription);
        infoView.setText(DescriptionFormatter.formatWithStyle(context, entity.getDescription(), TextStyleIds.helperDescription));
        TextView actionView = (TextView) view.findViewById(ViewIds.helperAction);
        // The action button gets a rounded rectangle in the giftAction color with a 3 dp corner
        // radius converted to pixels.
        ViewUtils.setBackground(actionView, ColorUtils.createRoundRectDrawable(context.getResources().getColor(ColorIds.giftAction), 0x33FFFFFF, DensityUtils.dp2px(context, 3.0f)));
        actionView.setOnClickListener(this);
        image.setOnClickListener(this);
        titleView.setOnClickListener(this);
        infoView.setOnClickListener(this);
        view.findViewById(ViewIds.helperClose).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed on every click, the close button included; only the other views
        // go on to open the gift.
        GiftPopup.dismiss();
        if (view.getId() != ViewIds.helperClose) {
            AppWallUtils.reportStat(view.getContext(), 0, 1);
            AppWallManager.getInstance().openGift(entity);
        }
    }
}
