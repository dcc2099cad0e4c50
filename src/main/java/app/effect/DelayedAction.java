/*
 * Covers a mode switch with a fade. start adds a full-window view to the decor view and fades it
 * in over delay. A main-looper handler fires after the same delay to run the callback, stop any
 * remaining fade-in, and fade the cover out over 300 ms before removing it. runDelayed accepts any
 * context and falls back to a plain delayed run when there is no activity.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Switches between day and night behind a cover: a view in the colour of the target mode fades in
 * over the activity's window for the given delay, the callback then switches the mode, and the
 * cover fades out again. The cover takes the taps while it is shown.
 */
public class DelayedAction {

    /** Called once the cover is fully shown, on the main thread. */
    public interface SwitchCallback {
        void onSwitch();
    }

    public static void start(Activity activity, long delay, boolean nightMode, final SwitchCallback callback) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View cover = new View(activity);
        cover.setBackgroundColor(nightMode ? 0xFF202124 : 0xFFFFFFFF);
        // The cover starts fully transparent so the fade-in begins from nothing.
        cover.setAlpha(0f);
        // Because the cover is clickable, taps made during the switch stop at the cover and never
        // reach the views below.
        cover.setClickable(true);
        decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cover.animate().alpha(1f).setDuration(delay);
        // A handler rather than cover.postDelayed: the switch must run even if the window goes
        // away meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSwitch();
                // If the fade-in is still running, cancelling it lets the fade-out start from the
                // current alpha.
                cover.animate().cancel();
                cover.animate().alpha(0f).setDuration(300L).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removal waits for the end action, so the cover stays until it is fully
                        // transparent.
                        decor.removeView(cover);
                    }
                });
            }
        }, delay);
    }

    /**
     * Same as {@link #start} for a context that may not be an activity: without a window to cover,
     * the action just runs after the delay.
     */
    public static void runDelayed(Context context, long delay, boolean nightMode, final Runnable action) {
        if (context instanceof Activity) {
            start((Activity) context, delay, nightMode, new SwitchCallback() {
                @Override
                public void onSwitch() {
                    action.run();
                }
            });
            return;
        }
        // With no activity there is no cover, so nightMode has no effect on this path.
        new Handler(Looper.getMainLooper()).postDelayed(action, delay);
    }
}
