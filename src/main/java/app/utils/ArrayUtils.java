/*
 * Gives the length of an int array, counting a null array as length 0.
 */
package app.utils;

public class ArrayUtils {
   public static int length(int[] array) {
      return array == null ? 0 : array.length;
   }
}
