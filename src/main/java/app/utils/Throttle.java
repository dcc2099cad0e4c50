/*
 * A process-wide rate gate. tryAcquire succeeds only when more than 680 ms of elapsed realtime
 * have passed since the last success. For example, after a success at 1000 ms, a call at 1500
 * fails and one at 1700 succeeds. Rejected calls do not restart the window.
 */
package app.utils;

import android.os.SystemClock;

public class Throttle {
   private static long lastCallTime = 0L;

   public static boolean tryAcquire() {
      long currentTime = SystemClock.elapsedRealtime();
      long elapsedTime = currentTime - lastCallTime;
      boolean acquired;
      if (elapsedTime > 680L) {
         lastCallTime = currentTime;
         acquired = true;
      } else {
         acquired = false;
      }

      return acquired;
   }
}
