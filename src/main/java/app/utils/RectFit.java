/*
 * Computes where content of a given size lands inside a destination rectangle for four scale
 * modes. fitRect wraps the content size in a rectangle at the origin and passes it to computeRect.
 * computeRect returns a new RectF and leaves both input rectangles unchanged.
 */
package app.utils;

import android.graphics.RectF;

public class RectFit {
   public static RectF fitRect(float contentWidth, float contentHeight, RectF destRect, RectFit.ScaleType scaleType) {
      RectF srcRect = new RectF(0.0F, 0.0F, contentWidth, contentHeight);
      RectF targetRect = computeRect(srcRect, destRect, scaleType);
      return targetRect;
   }

   public static RectF computeRect(RectF srcRect, RectF dstRect, RectFit.ScaleType scaleType) {
      RectF targetRect = new RectF();
      // An empty source or destination yields an all-zero RectF.
      if (!srcRect.isEmpty() && !dstRect.isEmpty()) {
         // CENTER_INSIDE behaves like CENTER when the source fits, otherwise like FIT_CENTER.
         if (scaleType == RectFit.ScaleType.CENTER_INSIDE) {
            if (dstRect.width() < srcRect.width() || dstRect.height() < srcRect.height()) {
               scaleType = RectFit.ScaleType.FIT_CENTER;
            } else {
               scaleType = RectFit.ScaleType.CENTER;
            }
         }

         float dh;
         float dw;
         if (scaleType == RectFit.ScaleType.FIT_CENTER) {
            targetRect.set(dstRect);
            // Cross-multiplying compares aspect ratios without division; the test is true when the
            // source is relatively taller, and the source is then fitted to the destination
            // height. For example, 100x200 into 0,0,300,300 gives dw 150 and left 75.
            if (srcRect.width() * dstRect.height() < srcRect.height() * dstRect.width()) {
               dw = srcRect.width() / srcRect.height() * dstRect.height();
               targetRect.left = dstRect.centerX() - dw / 2.0F;
               targetRect.right = targetRect.left + dw;
            } else {
               dh = srcRect.height() / srcRect.width() * dstRect.width();
               targetRect.top = dstRect.centerY() - dh / 2.0F;
               targetRect.bottom = targetRect.top + dh;
            }
         } else if (scaleType == RectFit.ScaleType.CENTER_CROP) {
            targetRect.set(dstRect);
            // Makes the opposite choice from FIT_CENTER: a relatively taller source is matched to
            // the destination width and overflows vertically. For example, 100x200 into 300x300
            // gives dh 600 and top -150.
            if (srcRect.width() * dstRect.height() < srcRect.height() * dstRect.width()) {
               dh = srcRect.height() / srcRect.width() * dstRect.width();
               targetRect.top = dstRect.centerY() - dh / 2.0F;
               targetRect.bottom = targetRect.top + dh;
            } else {
               dw = srcRect.width() / srcRect.height() * dstRect.height();
               targetRect.left = dstRect.centerX() - dw / 2.0F;
               targetRect.right = targetRect.left + dw;
            }
         } else if (scaleType == RectFit.ScaleType.CENTER) {
            // Keeps the source size and centers it. For example, 100x100 in 0,0,300,300 gets
            // offsets of 100 and spans 100 to 200; a larger source gets negative offsets.
            targetRect.set(srcRect);
            float dx = (dstRect.width() - srcRect.width()) / 2.0F;
            float dy = (dstRect.height() - srcRect.height()) / 2.0F;
            targetRect.offsetTo(dstRect.left + dx, dstRect.top + dy);
         } else {
            // Any other value, including null, stretches the result to fill the destination.
            targetRect.set(dstRect);
         }

         return targetRect;
      } else {
         return targetRect;
      }
   }

   public static enum ScaleType {
      FIT_CENTER,
      CENTER_INSIDE,
      CENTER_CROP,
      CENTER;
   }
}
