/*
 * Opens this app's Play Store listing, or shares a link to it. rateApp builds the listing URL from
 * the package name and passes it to openStoreUrl. openStoreUrl pins the view intent to the Play
 * Store app when isPackageInstalled finds it, and otherwise leaves the choice of handler to the
 * system. Failures are logged and reported as false rather than thrown.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppStoreUtils {
   public static boolean rateApp(Context context) {
      String url = buildStoreUrl(context.getPackageName());
      boolean opened = openStoreUrl(context, url);
      if (opened) {
         // The toast appears only after startActivity returned without throwing.
         ToastUtil.show(context, StringIds.storeOpenedToast, 3000);
      }

      return opened;
   }

   public static String buildStoreUrl(String packageName) {
      return "https://play.google.com/store/apps/details?id=" + packageName;
   }

   public static boolean isPackageInstalled(Context context, String packageName) {
      boolean installed;
      try {
         PackageManager packageManager = context.getPackageManager();
         // A missing package surfaces as a NameNotFoundException caught below, so false covers
         // both absence and lookup errors.
         PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 16384);
         installed = packageInfo != null;
      } catch (Exception e) {
         Logger.error("AppUtil", e);
         installed = false;
      }

      return installed;
   }

   public static boolean openStoreUrl(Context context, String url) {
      try {
         Intent intent = new Intent("android.intent.action.VIEW");
         if (isPackageInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
         }

         intent.setData(Uri.parse(url));
         // NEW_TASK allows a non-Activity context, such as the Application, to start the activity.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
         return true;
      } catch (Exception e) {
         Logger.error("AppUtil", e);
         return false;
      }
   }

   /**
    * Any failure is printed and swallowed, so callers get no signal that sharing did not start.
    */
   public static void shareApp(Context context) {
      try {
         String title = context.getResources().getString(StringIds.shareTitle);
         String description = context.getResources().getString(StringIds.shareTextPrefix) + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
         Intent sendIntent = new Intent("android.intent.action.SEND");
         sendIntent.setType("text/plain");
         sendIntent.putExtra("android.intent.extra.SUBJECT", title);
         sendIntent.putExtra("android.intent.extra.TEXT", description);
         sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(Intent.createChooser(sendIntent, title));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
