/*
 * Drawable resource IDs for the crop and rotate icons.
 */
package imagecrop;

public final class CropDrawableIds {
   public static final int iconCrop = 2131231402;
   public static final int iconRotate = 2131232111;
}
