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
    * True from API 24 (Android N), where the system settings offer a default-apps screen (a
    * default browser can be chosen there).
    */
   public static boolean isSupported() {
      return isAtLeastN();
   }
}
