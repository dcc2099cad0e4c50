/*
 * Reports the soft keyboard opening and closing in an activity. It listens to global layout passes
 * of the content view and compares the visible window frame with the root view height. Each pass
 * runs checkKeyboard, and the callbacks fire only on a change of state, tracked in keyboardOpen.
 * Call release when the activity goes away; after that, no more callbacks arrive.
 */
package app.browser2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class KeyboardVisibilityObserver {
    private final View contentView;
    /**
     * The last state reported to the callbacks. It starts false, so the first detected open is
     * reported.
     */
    private boolean keyboardOpen;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final Function1<Integer, Unit> onKeyboardOpened;
    private final Function0<Unit> onKeyboardClosed;
    private final Rect visibleFrame;

    public KeyboardVisibilityObserver(Activity activity, Function1<? super Integer, Unit> onKeyboardOpened, Function0<Unit> onKeyboardClosed) {
        // Unchecked cast that narrows the wildcard type so invoke can take a plain Integer.
        this.onKeyboardOpened = (Function1<Integer, Unit>) onKeyboardOpened;
        this.onKeyboardClosed = onKeyboardClosed;
        View view = activity.findViewById(android.R.id.content);
        this.contentView = view;
        this.visibleFrame = new Rect();
        // Kept in a field so release can remove exactly this listener instance.
        this.layoutListener = () -> checkKeyboard(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    private static final void checkKeyboard(KeyboardVisibilityObserver keyboardVisibilityObserver) {
        // visibleFrame is reused on every layout pass instead of allocating a new Rect.
        keyboardVisibilityObserver.contentView.getWindowVisibleDisplayFrame(keyboardVisibilityObserver.visibleFrame);
        int height = keyboardVisibilityObserver.contentView.getRootView().getHeight();
        // Example: a root height of 2000 and a frame bottom of 1200 give 800 > 300, so the
        // keyboard is open. A frame bottom of 1900 gives 100, so it is closed.
        int keyboardHeight = height - keyboardVisibilityObserver.visibleFrame.bottom;
        // the keyboard counts as open once it covers more than 15% of the root view
        boolean keyboardVisible = keyboardHeight > height * 0.15d;
        if (keyboardVisible && !keyboardVisibilityObserver.keyboardOpen) {
            keyboardVisibilityObserver.keyboardOpen = true;
            keyboardVisibilityObserver.onKeyboardOpened.invoke(keyboardHeight);
        } else {
            // Nothing is reported when the state has not changed, whether it stays open or stays
            // closed.
            if (keyboardVisible || !keyboardVisibilityObserver.keyboardOpen) {
                return;
            }
            keyboardVisibilityObserver.keyboardOpen = false;
            keyboardVisibilityObserver.onKeyboardClosed.invoke();
        }
    }

    /**
     * Can be called more than once: after the first call the field is null and later calls skip
     * the removal.
     */
    public final void release() {
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this.layoutListener;
        if (onGlobalLayoutListener != null) {
            this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        this.layoutListener = null;
    }
}
