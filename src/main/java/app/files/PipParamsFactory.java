/*
 * Hands out a fresh, unconfigured PictureInPictureParams.Builder on every call.
 */
package app.files;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {
    public static PictureInPictureParams.Builder newPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
