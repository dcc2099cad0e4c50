/*
 * Builds the Intent that launches a crop activity. of stores the source and destination URIs in an
 * extras Bundle, and the with-methods add aspect ratio, size limits and Options to it. getIntent,
 * or start, then copies the extras onto the intent and targets the given Activity class.
 * getOutputUri reads the destination URI back from a result Intent under the same key.
 */
package imagecrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CropIntentBuilder {
   private Intent intent = new Intent();
   private Bundle extras;

   private CropIntentBuilder(Uri sourceUri, Uri destUri) {
      Bundle extras = new Bundle();
      this.extras = extras;
      this.extras.putParcelable("com.prisario.crop.InputUri", sourceUri);
      this.extras.putParcelable("com.prisario.crop.OutputUri", destUri);
   }

   public static Uri getOutputUri(Intent data) {
      return (Uri)data.getParcelableExtra("com.prisario.crop.OutputUri");
   }

   public static CropIntentBuilder of(Uri source, Uri destination) {
      return new CropIntentBuilder(source, destination);
   }

   /**
    * Every call reuses and returns the same Intent and copies the current extras over it, so later
    * builder changes reach the next call.
    */
   public Intent getIntent(Context context, Class<? extends Activity> cls) {
      this.intent.setClass(context, cls);
      this.intent.putExtras(this.extras);
      return this.intent;
   }

   public void start(Context context, Class<? extends Activity> cls, Fragment fragment, int requestCode) {
      fragment.startActivityForResult(this.getIntent(context, cls), requestCode);
   }

   public CropIntentBuilder withAspectRatio(float x, float y) {
      this.extras.putFloat("com.prisario.crop.AspectRatioX", x);
      this.extras.putFloat("com.prisario.crop.AspectRatioY", y);
      return this;
   }

   public CropIntentBuilder withMaxResultSize(int width, int height) {
      // Sizes below 10 are raised to 10; for example, withMaxResultSize(0, 500) stores 10 and 500.
      int validWidth = width < 10 ? 10 : width;
      int validHeight = height < 10 ? 10 : height;
      this.extras.putInt("com.prisario.crop.MaxSizeX", validWidth);
      this.extras.putInt("com.prisario.crop.MaxSizeY", validHeight);
      return this;
   }

   public CropIntentBuilder withOptions(Options options) {
      // Copies the options' entries as they are now, so keys set on the Options later are not
      // picked up, and matching keys overwrite earlier values.
      this.extras.putAll(options.getBundle());
      return this;
   }

   public static class Options {
      private final Bundle bundle = new Bundle();

      public Bundle getBundle() {
         return this.bundle;
      }

      public void setMaxBitmapSize(int maxBitmapSize) {
         this.bundle.putInt("com.prisario.crop.MaxBitmapSize", maxBitmapSize);
      }
   }
}
