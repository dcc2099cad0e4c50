/*
 * Base for the gift popup views. A factory picks a poster or default helper for an entity, and
 * getView builds the view once through the subclass's createView and then reuses it.
 */
package gift.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.prisario.appwall.GiftEntity;

import app.debug.DebugConfig;
import image.ImageLoader;

public abstract class GiftDialogHelper implements GiftView {
    protected Context context;
    protected GiftEntity entity;
    protected View view;

    public GiftDialogHelper(Context context, GiftEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    /**
     * Uses the same choice rule as GiftDialog.create: poster path set, poster marked ready and the
     * bitmap loaded. The icon and poster paths are logged only in debug builds.
     */
    public static GiftDialogHelper create(Context context, GiftEntity entity) {
        if (DebugConfig.isDebug()) {
            Log.v("BaseGiftDialogHelper", "iconPath:" + entity.getIconPath());
            Log.v("BaseGiftDialogHelper", "posterPath:" + entity.getPosterPath());
        }
        if (entity.getPosterPath() != null && entity.isPosterReady()) {
            Bitmap bitmap = ImageLoader.loadBitmap(entity.getPosterPath());
            if (bitmap != null) {
                return new PosterGiftHelper(context, entity, bitmap);
            }
        }

        return new DefaultGiftHelper(context, entity);
    }

    @Override
    public View getView(boolean landscape) {
        // The view is built once, so the landscape flag of the first call fixes the layout; later
        // calls return that view whatever they pass.
        if (view == null) {
            view = createView(landscape);
        }

        return view;
    }

    protected abstract View createView(boolean landscape);
}
