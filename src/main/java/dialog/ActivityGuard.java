/*
 * All state is one static list guarded by the class lock: every public method is synchronized, and
 * the private helpers run only inside them. Entries are added on show and removed only when a
 * sweep passes them, so a dialog closed by other means stays listed until then. Weak references
 * let such dialogs be collected, and sweeps drop the cleared entries.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs that are showing (hold) so that they can be closed together: before another
 * dialog opens over the same activity, when the theme changes, or when the app hands over to
 * another screen. Dialogs are held weakly.
 */
public final class ActivityGuard {
    private static final List<WeakReference<Dialog>> dialogs = new ArrayList<>();

    private ActivityGuard() {
    }

    /** Holds a dialog that has just been shown. */
    public static synchronized void hold(Dialog dialog) {
        if (dialog != null) {
            dialogs.add(new WeakReference<>(dialog));
        }
    }

    /** Closes every held dialog (after a theme change they are out of date). */
    public static synchronized void check() {
        dismissWhere(null);
    }

    /** Closes the held dialogs of this activity, before a new dialog is built for it. */
    public static synchronized void check(Activity activity) {
        if (activity != null) {
            dismissWhere(activity);
        }
    }

    /** Closes the most recently held dialog that is still showing (a progress dialog). */
    public static synchronized void release() {
        // Walks newest first and removes every entry it passes, including ones already closed or
        // collected; once a showing dialog is found, older entries stay untouched.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.remove(i).get();
            if (dialog != null && dialog.isShowing()) {
                dismiss(dialog);
                return;
            }
        }
    }

    /** Forgets the held dialogs without closing them. */
    public static synchronized void reset() {
        dialogs.clear();
    }

    /** Closes every held dialog. */
    public static synchronized void dismissAll() {
        // The same full sweep as check().
        dismissWhere(null);
    }

    private static void dismissWhere(Activity owner) {
        Iterator<WeakReference<Dialog>> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next().get();
            if (dialog == null) {
                iterator.remove();
            } else if (owner == null || findActivity(dialog.getContext()) == owner) {
                // Removing through the iterator is the only way to drop entries in the middle of
                // the loop without a ConcurrentModificationException.
                iterator.remove();
                dismiss(dialog);
            }
        }
    }

    private static void dismiss(Dialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
            // The window of a finished activity may already be gone.
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrapper contexts, such as the themed one a dialog gets, until an Activity
        // appears; a chain ending in a plain context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
