package app.browser2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageTarget extends com.bumptech.glide.request.target.CustomViewTarget<ImageView, Drawable> {

    public DrawableImageTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * Both this and onLoadFailed put the given drawable straight into the wrapped ImageView, and
     * the transition argument is ignored.
     */
    @Override
    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * onResourceCleared and onResourceLoading leave the view unchanged.
     */
    @Override
    protected void onResourceCleared(Drawable drawable) {
    }

    @Override
    protected void onResourceLoading(Drawable drawable) {
    }
}
