/*
 * Holds one value in a public final field; null is allowed.
 */
package item;

/**
 * A list entry that wraps one value.
 */
public class Item<T> {
    public final T value;

    public Item(T value) {
        this.value = value;
    }
}
