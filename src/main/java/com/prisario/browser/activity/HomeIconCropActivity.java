/*
 * Like the skin crop, it rebuilds its launch intent into square crop options before the crop
 * screen starts.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import imagecrop.CropIntentBuilder;

/**
 * Crops a picked picture into a home page tile icon (request 198, from the main screen and
 * HomeIconUtils). Callers give the picture as the intent data and the file to write as the
 * "output" extra; the crop is square, at most {@link #ICON_SIZE} pixels, saved as PNG (the
 * crop screen's default). RESULT_OK means the file was written.
 */
public class HomeIconCropActivity extends UCropActivity {
    /** The largest side of a saved icon, in pixels. */
    private static final int ICON_SIZE = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A 1:1 ratio with both sides capped at ICON_SIZE; no options are set, so the format stays
        // the default.
        Intent cropIntent = CropIntentBuilder.of(intent.getData(), (Uri) intent.getParcelableExtra("output"))
                .withAspectRatio(1, 1).withMaxResultSize(ICON_SIZE, ICON_SIZE)
                .getIntent(this, HomeIconCropActivity.class);
        // Set before super.onCreate, so the crop screen sees the built extras and not the caller's
        // intent.
        setIntent(cropIntent);
        super.onCreate(savedInstanceState);
    }
}
