// Stands in for uCrop's GestureCropImageView (com.yalantis.ucrop.view), renamed by the maker: the
// image under the crop frame, moved by drag and zoomed by pinch, that cuts out the framed area.
package com.prisario.crop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;
import java.io.OutputStream;

import callback.CropCallback;

/**
 * Keeps the image covering the crop rectangle: after every gesture it is scaled up and moved back
 * so that no empty space shows inside the frame. {@link #cropAndSaveImage} cuts the framed part of
 * the bitmap, scales it down to the maximum result size and writes it to the output Uri.
 */
public class GestureCropImageView extends TransformImageView {

    /** Told the aspect ratio the crop frame must take (the image's own when none was set). */
    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration = 500;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private float minScale;
    private float maxScale;
    private ValueAnimator wrapAnimator;
    private CropBoundsChangeListener cropBoundsChangeListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float delta = detector.getScaleFactor();
                // Only the upper limit is clamped while pinching, and zooming below minScale is
                // corrected on release by wrapCropBounds. uCrop's postScale refuses steps past
                // either limit as the gesture runs.
                if (maxScale > 0 && scale * delta > maxScale) {
                    delta = maxScale / scale;
                }
                postScale(delta, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only drags are handled here, unlike uCrop, whose listener also zooms in on a double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.cropBoundsChangeListener = listener;
    }

    /**
     * Width / height of the crop frame; 0 takes the ratio of the loaded image.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (bitmap != null && targetAspectRatio == 0) {
            this.targetAspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        }
        if (cropBoundsChangeListener != null && this.targetAspectRatio > 0) {
            cropBoundsChangeListener.onCropAspectRatioChanged(this.targetAspectRatio);
        }
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        // A duration of zero or less quietly falls back to 500 ms here, unlike uCrop, which throws
        // IllegalArgumentException for it.
        this.wrapAnimDuration = duration > 0 ? duration : 500;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /** Kept for the caller; this view offers no rotation gesture. */
    public void setRotateEnabled(boolean rotateEnabled) {
        // Unlike uCrop, where this flag switches on a two-finger rotation gesture, the flag here
        // is only stored.
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * The crop frame in view coordinates (set by the overlay). The image is fitted to cover it.
     */
    public void setCropRect(RectF rect) {
        // Every new frame refits the image from scratch to the smallest covering scale, which
        // drops the user's zoom and pan, and leaves targetAspectRatio unchanged. uCrop instead
        // takes the ratio from the new frame and only wraps the current image back inside it.
        cropRect.set(rect);
        if (bitmap != null && !cropRect.isEmpty()) {
            fitImageToCrop();
        }
    }

    @Override
    protected void onImageLaidOut() {
        if (targetAspectRatio == 0) {
            targetAspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        }
        if (cropBoundsChangeListener != null) {
            // The overlay answers with setCropRect, which fits the image.
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
        if (!cropRect.isEmpty()) {
            fitImageToCrop();
        }
    }

    /** Scales the image to just cover the crop frame and centres it there. */
    private void fitImageToCrop() {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        minScale = Math.max(cropRect.width() / width, cropRect.height() / height);
        maxScale = minScale * maxScaleMultiplier;
        Matrix matrix = new Matrix();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(cropRect.centerX() - width * minScale / 2f, cropRect.centerY() - height * minScale / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            wrapCropBounds(true);
        }
        return true;
    }

    /**
     * Moves (and if needed scales) the image back so that it covers the crop frame, animated or at
     * once.
     */
    private void wrapCropBounds(boolean animate) {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        float scale = getCurrentScale();
        float deltaScale = scale < minScale ? minScale / scale : 1f;
        Matrix target = new Matrix(currentMatrix);
        target.postScale(deltaScale, deltaScale, cropRect.centerX(), cropRect.centerY());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        target.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        target.postTranslate(dx, dy);
        if (!animate || wrapAnimDuration <= 0) {
            setImageMatrix(target);
            return;
        }
        final Matrix start = new Matrix(currentMatrix);
        final float[] from = new float[9];
        final float[] to = new float[9];
        start.getValues(from);
        target.getValues(to);
        final float[] now = new float[9];
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(animation -> {
            // The nine raw matrix values move linearly with no easing, unlike uCrop, which
            // animates translation and zoom separately with a cubic ease-out.
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                now[i] = from[i] + (to[i] - from[i]) * f;
            }
            Matrix step = new Matrix();
            step.setValues(now);
            setImageMatrix(step);
        });
        wrapAnimator.start();
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    /**
     * Cuts the framed area out of the bitmap, scales it down to the maximum result size if one is
     * set and writes it to the output Uri in the given format. The callback runs on the main
     * thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, CropCallback callback) {
        cancelAllAnimations();
        if (bitmap == null || cropRect.isEmpty() || imageOutputUri == null) {
            callback.onCropFailure(new IllegalStateException("No image or crop area"));
            return;
        }
        wrapCropBounds(false);
        Matrix inverse = new Matrix();
        currentMatrix.invert(inverse);
        RectF area = new RectF(cropRect);
        inverse.mapRect(area);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(area.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(area.height()));
        if (width <= 0 || height <= 0) {
            callback.onCropFailure(new IllegalStateException("Empty crop area"));
            return;
        }
        final Bitmap source = bitmap;
        final Uri output = imageOutputUri;
        final int sample = sampleSize;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            try {
                // The cut is taken from the in-memory bitmap, which was already sub-sampled at
                // load, so the result can be no sharper than that bitmap. uCrop instead crops the
                // source file at full resolution. The offsets passed to the callback are
                // multiplied back by the sample size, but the width and height are those of the
                // written bitmap.
                Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                float factor = 1f;
                if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0) {
                    factor = Math.min(1f, Math.min(maxResultImageSizeX / (float) width, maxResultImageSizeY / (float) height));
                }
                if (factor < 1f) {
                    Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * factor)),
                            Math.max(1, Math.round(height * factor)), true);
                    if (scaled != cropped && cropped != source) {
                        cropped.recycle();
                    }
                    cropped = scaled;
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
                    if (out == null || !cropped.compress(format, quality, out)) {
                        throw new IOException("Cannot write " + output);
                    }
                }
                final int resultWidth = cropped.getWidth();
                final int resultHeight = cropped.getHeight();
                if (cropped != source) {
                    cropped.recycle();
                }
                MAIN.post(() -> callback.onCropSuccess(output, left * sample, top * sample, resultWidth, resultHeight));
            } catch (Exception | OutOfMemoryError e) {
                MAIN.post(() -> callback.onCropFailure(e));
            }
        }, "GestureCropImageView.crop").start();
    }
}
