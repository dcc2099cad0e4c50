/*
 * Builds Glide's RoundedCorners transformation for icon corners.
 */
package imaging;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide transformations used for icons.
 */
public final class ImageTransforms {

    private ImageTransforms() {
    }

    /** Rounds the corners of a bitmap with the given radius in pixels. */
    public static Transformation<Bitmap> roundCorners(int radiusPx) {
        // Raised to at least 1, so 0 or -4 become 1; RoundedCorners needs a positive radius.
        return new RoundedCorners(Math.max(1, radiusPx));
    }
}
