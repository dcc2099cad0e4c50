/*
 * Layout resource ID for the crop screen.
 */
package imagecrop;

public final class CropLayoutIds {
   public static final int layoutCrop = 2131427596;
}
