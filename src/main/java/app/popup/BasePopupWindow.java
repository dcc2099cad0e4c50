/*
 * Base class for popups bound to a BActivity. A static list of open popups lets the back key or a
 * touch close the newest one. dismissOnBack and dismissOnTouch walk the list from its end, close
 * the first popup owned by the given activity through PopupDismisser and remove it. A normal
 * dismissal goes through onDismiss, which removes the popup from the list and calls onDismissed,
 * so subclasses get that hook on either path.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import app.utils.CollectionUtils;
import app.utils.Logger;
import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class BasePopupWindow<T extends BActivity> implements PopupWindow.OnDismissListener {
    /**
     * Static, so it is shared by popups of every activity, ordered oldest first. It keeps a
     * reference to each popup until that popup is removed.
     */
    private static final List<BasePopupWindow> openPopups = new ArrayList<>();
    protected T activity;
    protected PopupWindow popupWindow;

    // 点击返回，看是否能dismiss popup
    public static boolean dismissOnBack(Activity activity, int keyCode) {
        // Returns true only when a popup was actually closed, so the caller can consume the back
        // press. Otherwise the press passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK && !openPopups.isEmpty()) {
            PopupDismisser popupDismisser = new PopupDismisser(activity);
            // Starting the iterator at size walks from the newest popup back to the oldest.
            for (ListIterator<BasePopupWindow> iterator = openPopups.listIterator(openPopups.size()); iterator.hasPrevious(); ) {
                BasePopupWindow popupWindow = iterator.previous();
                if (popupDismisser.check(popupWindow)) {
                    // Removed here because check clears the dismiss listener, so onDismiss will
                    // not run to remove it.
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    // 点击事件，看是否要dismiss popup
    public static boolean dismissOnTouch(Activity activity, MotionEvent motionEvent) {
        // Only ACTION_DOWN counts. Any such press, wherever it lands, closes the newest popup of
        // this activity.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !openPopups.isEmpty()) {
            PopupDismisser popupDismisser = new PopupDismisser(activity);
            for (ListIterator<BasePopupWindow> iterator = openPopups.listIterator(openPopups.size()); iterator.hasPrevious(); ) {
                BasePopupWindow popupWindow = iterator.previous();
                if (popupDismisser.check(popupWindow)) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onDismiss() {
        // Matches by identity, so every entry of this exact popup is removed.
        CollectionUtils.removeIf(openPopups, popup -> popup == this);
        onDismissed();
    }

    protected void onDismissed() {
    }

    protected static class PopupDismisser implements CollectionUtils.Condition<BasePopupWindow> {
        private final Activity activity;

        public PopupDismisser(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean check(BasePopupWindow popup) {
            // A null activity matches popups of any activity, while a null popup is never closed.
            if (popup == null || (activity != null && popup.activity != activity)) {
                return false;
            }
            try {
                // Clearing the listener first keeps dismiss from also running onDismiss, which
                // would call onDismissed a second time.
                popup.popupWindow.setOnDismissListener(null);
                popup.popupWindow.dismiss();
                popup.onDismissed();
            } catch (Exception e) {
                Logger.d("BasePopupWindow", e);
            }
            // Returns true even when dismissing threw, so the popup still leaves the list and only
            // a log entry remains.
            return true;
        }
    }
}
