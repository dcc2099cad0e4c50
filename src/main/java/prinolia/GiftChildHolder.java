/*
 * Binds a gift entry to views found inside an existing AppWallLayout instead of inflating new
 * ones: an icon, two text fields and a badge, with AnimParams defaults when no gift is set. The
 * constructor runs initViews before setGift(null), so the lookups are done before the first bind.
 * openGift always opens the gift wall and records a click only when a gift is held.
 */
package prinolia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import app.webview.DrawableIds;
import u2.ViewIds;

import appwall.AppWallManager;
import image.ImageLoader;
import common.GiftUtils;

public class GiftChildHolder {
    private AnimParams animParams;
    private GiftEntity gift;
    private ImageView iconView;
    private AppWallLayout layout;
    private TextView descView;
    private TextView titleView;
    private ImageView badgeView;

    public GiftChildHolder(AppWallLayout layout, AnimParams param) {
        this.layout = layout;
        this.animParams = param;
        this.initViews();
        this.setGift((GiftEntity) null);
    }

    private void initViews() {
        // Any of these ids may be absent from the layout, which leaves the field null; each bind
        // step then skips that view.
        this.iconView = this.layout.findViewById(ViewIds.giftIcon);
        this.descView = this.layout.findViewById(ViewIds.giftDesc);
        this.titleView = this.layout.findViewById(ViewIds.giftTitle);
        this.badgeView = this.layout.findViewById(ViewIds.giftBadge);
    }

    private void loadIcon() {
        ImageView iconView = this.iconView;
        if (iconView != null) {
            GiftEntity gift = this.gift;
            ImageLoader.load(iconView, gift == null ? null : gift.getIconUrl(), this.animParams.getImageOptions());
        }

    }

    private void bindTitle() {
        TextView titleView = this.titleView;
        if (titleView != null) {
            GiftEntity gift = this.gift;
            titleView.setText(gift == null ? this.animParams.getDefaultDescription() : gift.getDescription());
        }

    }

    private void bindDesc() {
        TextView descView = this.descView;
        if (descView != null) {
            GiftEntity gift = this.gift;
            descView.setText(gift == null ? this.animParams.getDefaultTitle() : gift.getTitle());
        }

    }

    private void updateBadge() {
        if (this.badgeView != null) {
            GiftEntity gift = this.gift;
            if (gift != null) {
                // Flag 0 takes precedence over flag 1; with neither flag, or with no gift, the
                // badge is set to GONE.
                boolean[] flags = GiftUtils.getBadgeFlags(gift);
                if (flags[0]) {
                    this.badgeView.setImageResource(DrawableIds.primaryBadge);
                    this.badgeView.setVisibility(View.VISIBLE);
                    return;
                }

                if (flags[1]) {
                    this.badgeView.setImageResource(DrawableIds.secondaryBadge);
                    this.badgeView.setVisibility(View.VISIBLE);
                    return;
                }
            }

            this.badgeView.setVisibility(View.GONE);
        }

    }

    public GiftEntity getGift() {
        return this.gift;
    }

    public void openGift() {
        Context context = this.layout.getContext();
        GiftEntity gift = this.gift;
        // The wall opens before the null check, so it opens even without a gift; only the click
        // record needs one.
        GiftActivity.open(context, 0);
        if (gift == null) {
            return;
        }
        AppWallManager.getInstance().markClicked(gift);
    }

    public void setGift(GiftEntity gift) {
        // A null argument always rebinds to the defaults; a non-null one rebinds only if it is not
        // the same object already held.
        if (gift == null || this.gift != gift) {
            this.gift = gift;
            this.loadIcon();
            this.bindDesc();
            this.bindTitle();
            this.updateBadge();
        }
    }
}
