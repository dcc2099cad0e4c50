// Stands in for uCrop's BitmapCropCallback (com.yalantis.ucrop.callback), renamed by the maker: the
// outcome of GestureCropImageView.cropAndSaveImage.
package callback;

import android.net.Uri;

/**
 * Told on the main thread whether the cropped image was written.
 */
public interface CropCallback {

    /**
     * The crop was written to outputUri. The offsets and size are those of the cropped area in the
     * source image's pixels.
     */
    void onCropSuccess(Uri outputUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
