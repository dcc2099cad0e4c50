/*
 * Base for gift dialogs shown inside an Activity. The factory picks a poster or plain variant,
 * subclasses supply a layout id and bind their views to the activity, and every bound view routes
 * clicks to one shared handler. That handler either just finishes the activity, or finishes it and
 * opens the gift.
 */
package gift.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.prinolia.AppWallUtils;
import u2.ViewIds;

import com.prisario.appwall.GiftEntity;

import appwall.AppWallManager;
import giftfilter.GiftEntityFilter;
import image.ImageLoader;

public abstract class GiftDialog implements View.OnClickListener {
    protected Activity activity;
    protected GiftEntity entity;
    protected boolean landscape;

    public GiftDialog(Activity activity, GiftEntity entity, boolean landscape) {
        this.activity = activity;
        this.entity = entity;
        this.landscape = landscape;
    }

    /**
     * The poster variant is chosen only when the poster path is set, the entity says the poster is
     * ready, and the bitmap actually loads. Any failure falls back to the plain dialog.
     */
    public static GiftDialog create(Activity activity, GiftEntity entity, boolean landscape) {
        if (entity.getPosterPath() != null && entity.isPosterReady()) {
            Bitmap bitmap = ImageLoader.loadBitmap(entity.getPosterPath());
            if (bitmap != null) {
                return new PosterGiftDialog(activity, entity, landscape, bitmap);
            }
        }
        return new PlainGiftDialog(activity, entity, landscape);
    }

    public abstract void bindViews();

    public abstract int getLayoutId();

    @Override
    public void onClick(View view) {
        // The close view only finishes the activity. Every other view opens the entity found by
        // GiftEntityFilter among AppWallManager's entities, or this dialog's own entity when none
        // matches, and then reports a stat.
        if (view.getId() == ViewIds.dialogClose) {
            activity.finish();
        } else {
            // look up a matching entity, falling back to the current one.
            GiftEntity clickEntity = AppWallManager.getInstance().getEntities().findEntity(new GiftEntityFilter(entity));
            if (clickEntity == null) {
                clickEntity = entity;
            }
            // close current activity and then open the gift.
            activity.finish();
            AppWallManager.getInstance().openGift(clickEntity);
            AppWallUtils.reportStat(activity, 1, 1);
        }
    }
}
