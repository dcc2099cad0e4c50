/*
 * Inflates one child view into a parent container and binds a gift entry to it: an icon, two text
 * fields and a badge, with defaults from the AnimParams when no gift is set. The constructor runs
 * initViews before setGift(null), so the view lookups exist before the first bind. setGift rebinds
 * all four views whenever the gift changes or is null. handleAction turns a bit mask into store,
 * shortcut, click-tracking or gift-wall actions on the current gift.
 */
package prinolia;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import shortcut.ShortcutInfo;

import app.webview.DrawableIds;
import u2.ViewIds;

import appwall.AppWallManager;
import image.ImageLoader;
import app.debug.DebugConfig;
import common.GiftUtils;

public class AnimChildHolder {
    private AnimParams animParams;
    private GiftEntity gift;
    private ImageView iconView;
    private View childView;
    private int index;
    private TextView descView;
    private TextView titleView;
    private ImageView badgeView;
    private ViewGroup parent;

    public AnimChildHolder(ViewGroup layout, AnimParams param) {
        this.parent = layout;
        this.animParams = param;
        this.initViews();
        this.setGift((GiftEntity) null);
    }

    private void initViews() {
        View.inflate(this.parent.getContext(), this.animParams.getLayoutId(), this.parent);
        // The layout was just appended as the last child, so its index is childCount - 1; e.g. a
        // parent with 2 children has 3 after inflating, giving index 2. If the layout adds several
        // top-level views, only the last one is held.
        this.index = this.parent.getChildCount() - 1;
        this.childView = this.parent.getChildAt(this.index);
        // Any of these lookups may return null when the layout lacks that id; each bind step
        // checks its view for null and skips it.
        this.iconView = this.childView.findViewById(ViewIds.giftIcon);
        this.descView = this.childView.findViewById(ViewIds.giftDesc);
        this.titleView = this.childView.findViewById(ViewIds.giftTitle);
        this.badgeView = this.childView.findViewById(ViewIds.giftBadge);
        if (DebugConfig.isDebug()) {
            Log.e("AnimChildHolder", "createChildView:" + this.parent.getChildCount());
        }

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
                // Flag 0 takes precedence over flag 1; if neither is set, or no gift is held, the
                // badge is hidden.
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

    public void stopAnimation() {
        // Cancels any animation on the inflated child; the bound gift and views stay as they are.
        this.childView.clearAnimation();
    }

    public GiftEntity getGift() {
        return this.gift;
    }

    public int getIndex() {
        return this.index;
    }

    // action is a bit mask; when none of its bits applies, the gift wall is opened
    public void handleAction(int action) {
        Context context = this.parent.getContext();
        GiftEntity gift = this.gift;
        boolean handle = false;
        // Bit 1 needs a gift: it marks the gift opened in the store and installs a shortcut for
        // it. E.g. action 5 runs this branch and the bit-4 branch, so the wall fallback below is
        // not used.
        if (1 == (action & 1) && gift != null) {
            AppWallManager.getInstance().getGiftStore().markOpened(gift, true);
            ShortcutInfo.install(context, gift, null);
            handle = true;
        }

        // Bit 2 opens the gift wall even when no gift is held.
        if (2 == (action & 2)) {
            GiftActivity.open(context, 0);
            handle = true;
        }

        if (4 == (action & 4) && gift != null) {
            AppWallManager.getInstance().markClicked(gift);
            handle = true;
        }

        // Reached for action 0, or for bits 1 and 4 alone while no gift is held; e.g. action 1
        // with a null gift opens the wall.
        if (!handle) {
            GiftActivity.open(context, 0);
        }

    }

    public void setGift(GiftEntity gift) {
        if (DebugConfig.isDebug()) {
            Log.e("AnimChildHolder", "setGiftEntity:" + this.getIndex() + " title:" + (gift == null ? "null" : gift.getTitle()));
        }

        // A null gift always rebinds, so the defaults are shown again. A non-null gift rebinds
        // only when it is a different object; the comparison is by reference, not equals.
        if (gift == null || this.gift != gift) {
            this.gift = gift;
            this.loadIcon();
            this.bindDesc();
            this.bindTitle();
            this.updateBadge();
        }
    }
}
