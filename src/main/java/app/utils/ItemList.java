/*
 * A generic holder of a private item list, with a per-item action interface.
 */
package app.utils;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> {
   private final List<T> items = new ArrayList();

   public interface ItemAction<T> {
      void apply(T item);
   }
}
