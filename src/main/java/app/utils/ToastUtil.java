/*
 * Shows toasts. Every overload leads to show(Context, CharSequence, int), which turns the duration
 * into SHORT or LONG and then runs a task on the main looper. That task cancels the toast in
 * current and replaces it, so current is read and written only on the main thread.
 */
package app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages for the user. Every call may come from any thread: the toast is shown on the main
 * thread, with the application context so that a closing activity does not cut it short. A new
 * message replaces the one still on screen.
 */
public final class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Is only touched inside the main-thread task, so no locking is needed.
     */
    private static Toast current;

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT}, {@link Toast#LENGTH_LONG} or a time in
     *                 milliseconds (longer than two seconds gives a long toast)
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The text is resolved here with the caller's context, before any thread hop.
        show(context, context.getString(resId), duration);
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // LENGTH_SHORT and LENGTH_LONG pass through unchanged. A millisecond value is rounded to
        // one of the two: 1500 gives SHORT and 2500 gives LONG.
        final int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cancelling first keeps quick successive calls from queueing toasts one after
                // another.
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(app, text, length);
                current.show();
            }
        };
        // On the main thread the task runs at once, so the toast appears within the call; from any
        // other thread it is posted to MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
