/*
 * One helper that loads drawables through AppCompatResources, so vector drawables load on every
 * supported version.
 */
package com.prisario.browser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loading of drawables.
 */
public class DrawableUtil {

    /**
     * A fresh (mutable) copy of the drawable, vector drawables included, so tinting it leaves
     * other users alone; null when the id is unknown.
     */
    public static Drawable getDrawable(Context context, int resId) {
        try {
            Drawable drawable = AppCompatResources.getDrawable(context, resId);
            return drawable == null ? null : drawable.mutate();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
