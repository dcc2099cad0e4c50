package app.browser2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageTarget extends a5.d_2<ImageView, Drawable> {

    public DrawableImageTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * Both this and c put the given drawable straight into the wrapped ImageView, and the
     * transition argument is ignored.
     */
    @Override
    public void a(Drawable drawable, b5.b_2<? super Drawable> transition) {
        d.setImageDrawable(drawable);
    }

    @Override
    public void c(Drawable drawable) {
        d.setImageDrawable(drawable);
    }

    /**
     * l and m leave the view unchanged.
     */
    @Override
    protected void l(Drawable drawable) {
    }

    @Override
    protected void m(Drawable drawable) {
    }
}
