// Stands in for the popup of the maker's app-wall (cross-promotion) library that shows a gift
// prompt (gift.dialog.GiftDialogHelper's view). This build shows no gift prompt, so there is never
// one to close.
package popup;

/**
 * The gift prompt popup.
 */
public final class GiftPopup {

    private GiftPopup() {
    }

    /** Closes the gift prompt if one shows; none ever does. */
    public static void dismiss() {
    }
}
