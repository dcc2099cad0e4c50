/*
 * A lazily created singleton that wraps a Handler on the main Looper. Any thread can use it to
 * queue Runnables for the main thread, at once or after a delay, and to cancel pending ones.
 */
package app.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
   /**
    * The field is volatile so that the double-checked locking in getInstance publishes a fully
    * constructed instance.
    */
   private static volatile MainThreadHandler instance;
   private Handler handler = new Handler(Looper.getMainLooper());

   private MainThreadHandler() {
   }

   public static MainThreadHandler getInstance() {
      if (instance == null) {
         synchronized(MainThreadHandler.class) {
            if (instance == null) {
               instance = new MainThreadHandler();
            }
         }
      }

      return instance;
   }

   public void post(Runnable runnable) {
      this.handler.post(runnable);
   }

   public void postDelayed(Runnable runnable, long delayMillis) {
      this.handler.postDelayed(runnable, delayMillis);
   }

   public void removeCallbacks(Runnable runnable) {
      this.handler.removeCallbacks(runnable);
   }
}
