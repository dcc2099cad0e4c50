/*
 * Two lists back the structure: items in insertion order, and selections in the order the items
 * were last selected, each item at most once and matched by identity. Every removal, whether by
 * pop, remove or the iterator, goes through removeItem, which drops the item from both lists. When
 * no selection is left but items remain, removeItem makes the last item current, so selections is
 * empty only when items is empty.
 */
package app.collection;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list whose items keep their order, with a stack of selections on top of it: the item selected
 * last is the top ({@link #peek()}). Popping the top selects again the item selected before it
 * that is still in the list.
 */
public class ListStack<T> implements Iterable<T> {
    private final ArrayList<T> items = new ArrayList<>();
    /** The selection order; the last entry is the current item. */
    private final ArrayList<T> selections = new ArrayList<>();

    /** Adds the item at the end and selects it. */
    public void push(T item) {
        items.add(item);
        select(item);
    }

    /** Adds the item at the end without selecting it, and returns its index. */
    public int add(T item) {
        items.add(item);
        // Only an item added while nothing is selected becomes current: after add(a) and add(b),
        // peek gives a.
        if (selections.isEmpty()) {
            select(item);
        }
        return items.size() - 1;
    }

    /** The current item, or null when the list is empty. */
    public T peek() {
        return selections.isEmpty() ? null : selections.get(selections.size() - 1);
    }

    /** Removes the current item and returns it (null when empty). */
    public T pop() {
        // Example: push(a), push(b) and setCurrentIndex(0) leave selections as [b, a]; pop removes
        // a and b is current again.
        T top = peek();
        if (top != null) {
            removeItem(top);
        }
        return top;
    }

    public T get(int index) {
        return items.get(index);
    }

    /** The index of an equal item, or -1. */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /** The index of this very item (compared by identity), or -1. */
    public int positionOf(T item) {
        // Unlike indexOf, equal but distinct objects do not match here, which fits removal and
        // selection, since those also go by identity.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the current item, or -1 when the list is empty. */
    public int currentIndex() {
        T top = peek();
        return top == null ? -1 : positionOf(top);
    }

    public T remove(int index) {
        T item = items.get(index);
        removeItem(item);
        return item;
    }

    /** Selects the item at the index. */
    public void setCurrentIndex(int index) {
        select(items.get(index));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    /** The number of items, as {@link #size()}. */
    public int totalCount() {
        return items.size();
    }

    /**
     * The most recently selected item that matches, or null.
     */
    public T lastSelected(Matcher<T> matcher) {
        // Walks from the newest selection back, so an older selection is returned only when no
        // newer one matches.
        for (int i = selections.size() - 1; i >= 0; i--) {
            T item = selections.get(i);
            if (matcher.matches(item)) {
                return item;
            }
        }
        return null;
    }

    private void select(T item) {
        // Removing first moves an already selected item to the top instead of listing it twice.
        removeIdentity(selections, item);
        selections.add(item);
    }

    private void removeItem(T item) {
        for (int i = 0; i < items.size(); i++) {
            // Only the first identical entry leaves items, while removeIdentity drops every
            // identical entry from selections.
            if (items.get(i) == item) {
                items.remove(i);
                break;
            }
        }
        removeIdentity(selections, item);
        // An item never selected (added behind) is still reachable: with no selection left the
        // last item becomes current.
        if (selections.isEmpty() && !items.isEmpty()) {
            // Example: add(a) makes a current and add(b) does not; pop removes a, leaves
            // selections empty, and b becomes current here.
            selections.add(items.get(items.size() - 1));
        }
    }

    private static <T> void removeIdentity(ArrayList<T> list, T item) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == item) {
                list.remove(i);
            }
        }
    }

    /** Walks the items in order; {@link Iterator#remove()} also drops the item's selection. */
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next = 0;
            private int last = -1;
            // Changes are detected by size alone: adding or removing items other than through this
            // iterator makes the next call to next throw.
            private int expectedSize = items.size();

            @Override
            public boolean hasNext() {
                return next < items.size();
            }

            @Override
            public T next() {
                if (expectedSize != items.size()) {
                    throw new ConcurrentModificationException();
                }
                if (next >= items.size()) {
                    throw new NoSuchElementException();
                }
                last = next++;
                return items.get(last);
            }

            @Override
            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                removeItem(items.get(last));
                // The items after the removed one shift down by one, so next steps back to the
                // removed index; removing the item at 2 leaves next at 2, which now holds the item
                // that followed it.
                next = last;
                last = -1;
                // The iterator's own removal changed the size, so the expected size is reset to
                // keep next from throwing.
                expectedSize = items.size();
            }
        };
    }

    /** Tells which items {@link #lastSelected} may return. */
    public interface Matcher<T> {
        boolean matches(T item);
    }
}
