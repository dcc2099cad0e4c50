/*
 * Turns its own launch intent into crop options sized from the screen, then lets the crop screen
 * run with them.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.utils.DimensionUtils;
import imagecrop.CropIntentBuilder;

/**
 * Crops a picked picture into a skin image (ThemeActivity and the main screen, requests 1101 and
 * 207). Callers give the picture as the intent data and the file to write as the "output" extra;
 * this turns them into the extras of the crop screen, with the screen's aspect ratio and at most
 * the screen's size, as CustomThemeFragment does for its custom skins. RESULT_OK means the file was
 * written.
 */
public class CropImageActivity extends UCropActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int width = DimensionUtils.getScreenWidth(this);
        int height = DimensionUtils.getScreenHeight(this);
        CropIntentBuilder.Options options = new CropIntentBuilder.Options();
        // The options' bitmap size limit is the screen height, for example 2340 on a 1080 by 2340
        // screen.
        options.setMaxBitmapSize(height);
        // Aspect ratio width:height and a maximum result of the screen size, so a 1080 by 2340
        // screen gives a crop of that shape no larger than 1080 by 2340; the built intent targets
        // this same class.
        Intent cropIntent = CropIntentBuilder.of(intent.getData(), (Uri) intent.getParcelableExtra("output"))
                .withAspectRatio(width, height).withMaxResultSize(width, height).withOptions(options)
                .getIntent(this, CropImageActivity.class);
        // A skin is a photo: JPEG keeps the file small.
        cropIntent.putExtra("com.prisario.crop.CompressionFormatName", "JPEG");
        // Replaced before super.onCreate, so the crop screen reads the built extras and not the
        // caller's raw data and output extra.
        setIntent(cropIntent);
        super.onCreate(savedInstanceState);
    }
}
