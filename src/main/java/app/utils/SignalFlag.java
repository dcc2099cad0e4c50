/*
 * A one-way flag; set and isSet synchronize on the instance, so a set is visible across threads.
 */
package app.utils;

public class SignalFlag {
   private boolean signaled = false;

   public synchronized void set() {
      this.signaled = true;
   }

   public synchronized boolean isSet() {
      return this.signaled;
   }
}
