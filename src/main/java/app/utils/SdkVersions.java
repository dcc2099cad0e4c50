package app.utils;

import android.os.Build;

public class SdkVersions {
   public static boolean isAtLeastO() {
      return isAtLeast(26);
   }

   /**
    * True when the device API level is at least version, e.g. isAtLeastO holds from API 26 up.
    */
   public static boolean isAtLeast(int version) {
      return Build.VERSION.SDK_INT >= version;
   }

   public static boolean isAtLeastM() {
      return isAtLeast(23);
   }

   public static boolean isAtLeastN() {
      return isAtLeast(24);
   }

   public static boolean isAtLeastQ() {
      return isAtLeast(29);
   }

   public static boolean isAtLeastR() {
      return isAtLeast(30);
   }

   public static boolean isAtLeastT() {
      return isAtLeast(33);
   }

   /**
    * True on a Xiaomi device (its own system build, whose launcher handles shortcuts its own way).
    */
   public static boolean isSupported() {
      return "XIAOMI".equalsIgnoreCase(Build.MANUFACTURER) || "XIAOMI".equalsIgnoreCase(Build.BRAND);
   }
}
