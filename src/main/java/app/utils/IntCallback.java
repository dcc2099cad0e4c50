/*
 * A callback that receives a single int value.
 */
package app.utils;

public interface IntCallback {
   void accept(int value);
}
