/*
 * Static helpers for int bitmasks that OR flags into a value, test whether every bit of a mask is
 * set, and clear flags.
 */
package app.utils;

public class BitFlags {
   public static int combine(int base, int... flags) {
      if (flags != null) {
         int[] values = flags;
         int count = flags.length;

         for(int index = 0; index < count; ++index) {
            int f = values[index];
            // Both branches give the same result, since 0 | f equals f; for example, combine(0, 2,
            // 4) returns 6.
            if (base == 0) {
               base = f;
            } else {
               base |= f;
            }
         }
      }

      return base;
   }

   public static boolean hasFlag(int base, int flag) {
      boolean result;
      // Requires all bits of flag rather than any of them, and a zero flag always counts as
      // present.
      if ((base & flag) == flag) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static int clearFlags(int base, int... flags) {
      if (flags != null) {
         int[] values = flags;
         int count = flags.length;

         for(int index = 0; index < count; ++index) {
            int f = values[index];
            base &= ~f;
         }
      }

      return base;
   }
}
