// Stands in for uCrop's TransformImageView (com.yalantis.ucrop.view), renamed by the maker: an image
// view that loads a bitmap from a Uri and shows it under a matrix that can be moved and scaled.
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the bitmap of an input Uri under {@link #currentMatrix}. The bitmap is decoded off the
 * main thread, sub-sampled so that its longer side stays within the maximum bitmap size, and turned
 * upright by its EXIF orientation.
 */
public class TransformImageView extends ImageView {

    /** Told when the image has loaded or failed, and when it is scaled or rotated. */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        /**
         * Nothing here ever calls onRotate, since these views have no rotation. uCrop calls it
         * whenever the image is turned.
         */
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Matrix currentMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    /** How many source pixels one bitmap pixel stands for (the decoder's sample size). */
    protected int sampleSize = 1;
    protected Uri imageOutputUri;
    protected boolean bitmapLaidOut;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    /** The longest side a loaded bitmap may have; 0 or less means the longer side of the screen. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        if (maxBitmapSize <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The default here is the longer screen side, unlike uCrop, which takes the screen
            // diagonal and caps it by the largest bitmap a Canvas or GL texture may hold.
            maxBitmapSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return maxBitmapSize;
    }

    /**
     * Starts loading the image of inputUri; the listener hears onLoadComplete or onLoadFailure on
     * the main thread. outputUri is kept for the crop.
     */
    public void setImageUri(Uri inputUri, Uri outputUri) throws Exception {
        this.imageOutputUri = outputUri;
        final int maxSize = getMaxBitmapSize();
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            try {
                int[] sample = new int[1];
                Bitmap decoded = decode(context, inputUri, maxSize, sample);
                MAIN.post(() -> onBitmapLoaded(decoded, sample[0]));
            } catch (Exception e) {
                MAIN.post(() -> {
                    if (transformImageListener != null) {
                        transformImageListener.onLoadFailure(e);
                    }
                });
            }
        }, "TransformImageView.load").start();
    }

    private static Bitmap decode(Context context, Uri uri, int maxSize, int[] sampleOut) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                // Only the EXIF rotation is applied, so mirrored orientations are shown unflipped.
                // uCrop also applies the EXIF flip.
                degrees = new ExifInterface(in).getRotationDegrees();
            }
        } catch (Exception ignored) {
            // No EXIF data: the image is shown as stored.
        }
        if (degrees != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
            if (rotated != decoded) {
                decoded.recycle();
            }
            decoded = rotated;
        }
        sampleOut[0] = sample;
        return decoded;
    }

    private void onBitmapLoaded(Bitmap loaded, int sample) {
        this.bitmap = loaded;
        this.sampleSize = sample;
        this.bitmapLaidOut = false;
        setImageBitmap(loaded);
        if (getWidth() > 0 && getHeight() > 0) {
            layoutBitmap();
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && (changed || !bitmapLaidOut)) {
            layoutBitmap();
        }
    }

    private void layoutBitmap() {
        bitmapLaidOut = true;
        onImageLaidOut();
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    /** Called once the bitmap and the view size are both known. */
    protected void onImageLaidOut() {
    }

    /** The scale of the matrix (1 = one bitmap pixel per view pixel). */
    public float getCurrentScale() {
        currentMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            currentMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentMatrix);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (matrix != currentMatrix) {
            currentMatrix.set(matrix);
        }
    }
}
