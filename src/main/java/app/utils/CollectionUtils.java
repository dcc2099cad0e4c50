/*
 * Null-tolerant collection helpers and small functional interfaces. size treats null as empty, and
 * findFirst and isEmpty build on it. removeIf and removeEntriesIf delete through the iterator, so
 * removing during the walk does not raise a ConcurrentModificationException.
 */
package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
   /**
    * Returns the first element in iteration order that matcher accepts, or null when nothing
    * matches or the collection is null or empty. A matched null element also comes back as null.
    */
   public static <T> T findFirst(Collection<T> collection, CollectionUtils.Matcher<T> matcher) {
      if (size(collection) == 0) {
         return null;
      } else {
         Iterator<T> iterator = collection.iterator();

         do {
            if (!iterator.hasNext()) {
               return null;
            }

            T t = iterator.next();
            if (matcher.matches(t)) {
               return t;
            }
         } while(true);
      }
   }

   public static <T> boolean isEmpty(Collection<T> collection) {
      boolean empty;
      if (size(collection) == 0) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   /**
    * Unlike size, this requires a non-null collection, because it calls size() on it directly.
    */
   public static <T> boolean isIndexOutOfBounds(Collection<T> collection, int position) {
      return position >= collection.size() || position < 0;
   }

   public static <T> int size(Collection<T> collection) {
      return collection == null ? 0 : collection.size();
   }

   /**
    * Requires a collection whose iterator supports remove; otherwise iterator.remove throws
    * UnsupportedOperationException.
    */
   public static <T> void removeIf(Collection<T> collection, CollectionUtils.Condition<T> condition) {
      Iterator<T> iterator = collection.iterator();

      while(iterator.hasNext()) {
         T item = iterator.next();
         if (condition.check(item)) {
            iterator.remove();
         }
      }

   }

   public static <E, T> void removeEntriesIf(Map<E, T> map, CollectionUtils.Condition<Map.Entry<E, T>> condition) {
      Iterator<Map.Entry<E, T>> it = map.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry<E, T> entry = it.next();
         if (condition.check(entry)) {
            it.remove();
         }
      }

   }

   /**
    * Returns a mutable ArrayList, so callers can add to it, unlike Collections.singletonList.
    */
   public static <T> List<T> singletonList(T item) {
      List<T> list = new ArrayList(1);
      list.add(item);
      return list;
   }

   public interface Condition<T> {
      boolean check(T item);
   }

   public interface Mapper<A, B> {
      B map(A value);
   }

   public interface Matcher<T> {
      boolean matches(T item);
   }
}
