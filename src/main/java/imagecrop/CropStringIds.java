/*
 * String resource ID for the crop screen title.
 */
package imagecrop;

public final class CropStringIds {
   public static final int stringCropTitle = 2131755308;
}
