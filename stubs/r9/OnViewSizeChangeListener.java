// Stands in for the size listener of the maker's ads library (used by com.prisario.adv containers).
package r9;

/**
 * Told when a view's size changes.
 */
public interface OnViewSizeChangeListener {
    void onViewSizeChanged(int width, int height);
}
