/*
 * Crop screen that reads its input and output Uris, plus display and compression options, from the
 * launching Intent and shows the image in a GestureCropImageView with an OverlayView frame.
 * initData binds the views first, then startCrop reads the options and loads the image. When
 * loading completes, transformListener hides the spinner and stops blocking touches. Saving blocks
 * touches again and crops asynchronously. The screen then finishes with RESULT_OK and the output
 * Uri, aspect ratio, offsets and size, or with result code 96 and the Throwable.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.crop.view.GestureCropImageView;
import com.prisario.crop.view.OverlayView;
import com.prisario.crop.view.TransformImageView;
import com.prisario.crop.view.UCropView;

import app.utils.WindowUtils;
import app.utils.ViewUtils;

import callback.CropCallback;

import org.easyweb.browser.R;

public class UCropActivity extends WebBaseActivity {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private View blockingView;

    /**
     * PNG at quality 90 unless the Intent supplies other values.
     */
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = 90;

    private ImageView closeButton, saveButton, loadingView;
    /**
     * Starts true because the image is still loading when the screen opens. It decides whether the
     * spinner or the save button is visible.
     */
    private boolean loading = true;

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onSaveClick(View v) {
        cropAndSave();
    }

    /**
     * Every extra has a fallback, so an Intent carrying only the two Uris works. A format name
     * must match a Bitmap.CompressFormat constant exactly, such as JPEG or WEBP; valueOf throws
     * for any other name, and this call runs before the try in startCrop.
     */
    private void readCropOptions(Intent intent) {
        final String compressionFormatName = intent.getStringExtra("com.prisario.crop.CompressionFormatName");
        Bitmap.CompressFormat format = !TextUtils.isEmpty(compressionFormatName) ? Bitmap.CompressFormat.valueOf(compressionFormatName) : null;
        this.compressFormat = format == null ? DEFAULT_COMPRESS_FORMAT : format;
        this.compressQuality = intent.getIntExtra("com.prisario.crop.CompressionQuality", 90);

        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prisario.crop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prisario.crop.MaxScaleMultiplier", 10));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prisario.crop.ImageToCropBoundsAnimDuration", 500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.prisario.crop.FreeStyleCrop", false));

        // The dim, frame and grid colors are fixed here and are not read from the Intent.
        overlayView.setDimmedColor(0x80000000);
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.prisario.crop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.prisario.crop.ShowCropFrame", true));
        overlayView.setCropFrameColor(Color.WHITE);
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prisario.crop.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.prisario.crop.ShowCropGrid", false));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.prisario.crop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.prisario.crop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(0x80FFFFFF);
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prisario.crop.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
        float aspectRatioX = intent.getFloatExtra("com.prisario.crop.AspectRatioX", -1);
        float aspectRatioY = intent.getFloatExtra("com.prisario.crop.AspectRatioY", -1);
        // The ratio is X divided by Y when both are non-negative; for example, 16 and 9 give about
        // 1.78. 0/0 gives NaN, which is mapped to 0. Missing extras default to -1, which also
        // leads to 0.
        if (aspectRatioX >= 0 && aspectRatioY >= 0) {
            float ratio = aspectRatioX / aspectRatioY;
            cropImageView.setTargetAspectRatio(Float.isNaN(ratio) ? 0 : ratio);
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }
        int maxSizeX = intent.getIntExtra("com.prisario.crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.prisario.crop.MaxSizeY", 0);
        // The result size limits are applied only when both are positive; otherwise the view keeps
        // its own values.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    /**
     * Spinner and save button are shown alternately. The spinner drawable must be Animatable for
     * the cast to work. The isRunning checks keep repeated calls from restarting or re-stopping
     * the animation.
     */
    private void updateLoadingIndicator() {
        ViewUtils.setHidden(loadingView, !loading);
        ViewUtils.setHidden(saveButton, loading);
        Animatable animatable = (Animatable) loadingView.getDrawable();
        if (loading && !animatable.isRunning()) {
            animatable.start();
        } else if (!loading && animatable.isRunning()) {
            animatable.stop();
        }
    }

    /**
     * Options are read before the null check, so the views are configured even on the error path.
     * A missing Uri or an exception from setImageUri ends the screen with an error result.
     */
    private void startCrop(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.prisario.crop.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.prisario.crop.OutputUri");
        readCropOptions(intent);
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            setErrorResult(new NullPointerException("inputUri or outputUri is null."));
            finish();
        }
    }

    /**
     * Pinch scaling is on and rotation is off. The transform listener is attached here, before
     * startCrop begins loading the image.
     */
    private void initViews(Intent intent) {
        blockingView = findViewById(R.id.crop_blocking);
        closeButton = findViewById(R.id.crop_close);
        saveButton = findViewById(R.id.crop_save);
        loadingView = findViewById(R.id.crop_loading);
        closeButton.setOnClickListener(this::onCloseClick);
        saveButton.setOnClickListener(this::onSaveClick);
        cropView = findViewById(R.id.crop_view);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        WindowUtils.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Intent intent = getIntent();
        // initViews must run first, because readCropOptions dereferences cropImageView and
        // overlayView.
        initViews(intent);
        startCrop(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photobox;
    }

    /**
     * Only load events are handled; scale and rotate callbacks do nothing. On success the crop
     * view fades to full alpha over 300 ms and the blocking view stops taking clicks. On failure
     * the exception becomes the result and the screen closes.
     */
    private final TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadComplete() {
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            blockingView.setClickable(false);
            loading = false;
            updateLoadingIndicator();
        }

        @Override
        public void onLoadFailure(Exception e) {
            setErrorResult(e);
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {

        }
    };

    /**
     * Blocks input and shows the spinner while the crop runs. Both callbacks set a result and
     * finish, so the spinner is not hidden again here.
     */
    protected void cropAndSave() {
        blockingView.setClickable(true);
        loading = true;
        updateLoadingIndicator();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new CropCallback() {
            @Override
            public void onCropSuccess(Uri outputUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                setSuccessResult(outputUri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                finish();
            }

            @Override
            public void onCropFailure(Throwable t) {
                setErrorResult(t);
                finish();
            }
        });
    }

    protected void setErrorResult(Throwable throwable) {
        // Result code 96 signals failure; the Throwable is stored as a Serializable extra under
        // the Error key.
        setResult(96, new Intent().putExtra("com.prisario.crop.Error", throwable));
    }

    /**
     * Offsets and size come from the crop callback, and the aspect ratio is the target ratio the
     * view holds at save time.
     */
    protected void setSuccessResult(final Uri resultUri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(RESULT_OK, new Intent().putExtra("com.prisario.crop.OutputUri", resultUri)
                .putExtra("com.prisario.crop.CropAspectRatio", resultAspectRatio)
                .putExtra("com.prisario.crop.ImageWidth", imageWidth)
                .putExtra("com.prisario.crop.ImageHeight", imageHeight)
                .putExtra("com.prisario.crop.OffsetX", offsetX)
                .putExtra("com.prisario.crop.OffsetY", offsetY));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the view's running animations when the screen stops. The null check covers a
        // stop before the views were bound.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }
}
