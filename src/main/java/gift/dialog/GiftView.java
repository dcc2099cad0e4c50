/*
 * Supplies the content view for a gift popup, given the screen orientation.
 */
package gift.dialog;

import android.view.View;

public interface GiftView {
    View getView(boolean landscape);
}
