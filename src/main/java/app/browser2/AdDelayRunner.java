/*
 * Runs a Runnable after a delay measured from the moment markShown recorded, using one Handler on
 * the main looper. A call to schedule moves itself to the main thread if needed and drops whatever
 * the previous call left pending, so only the latest call survives. While a cache window measured
 * from markShown is still open and ads are not suppressed, it ticks once per second (message 0).
 * When the window runs out, or suppression begins, runAfterDelay waits out the rest of delayMs
 * (message 1) or runs the task at once. The fields startTimeMs and delayMs are shared by every
 * call.
 */
package app.browser2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.resources.AdConfig;
import app.utils.ForegroundChecker;
import executor.BackgroundExecutor;
import device.DeviceStateUtil;

public class AdDelayRunner {
    private final Context context;
    private long delayMs;

    private long startTimeMs;

    /**
     * Message 0 carries the whole seconds elapsed in arg1, the window length in seconds in arg2
     * and the Runnable in obj. Each tick posts a copy with arg1 raised by one, 1000 ms later.
     * Message 1 simply runs its Runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Suppression is checked on every tick, so it ends the countdown early instead of
                // letting it run for the whole window.
                if (AdDelayRunner.this.shouldSkipDelay() || msg.arg1 >= msg.arg2) {
                    AdDelayRunner.this.runAfterDelay((Runnable) msg.obj);
                } else {
                    sendMessageDelayed(obtainMessage(0, msg.arg1 + 1, msg.arg2, msg.obj), 1000L);
                }
            } else if (msg.what == 1) {
                ((Runnable) msg.obj).run();
            }
        }
    };

    /**
     * Removes queued ticks, runs and any posted schedule retry, so nothing scheduled earlier will
     * run.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the baseline for both the window and delayMs. Until this is called, startTimeMs is 0,
     * so the elapsed time is the whole uptime since boot.
     */
    public void markShown() {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Example: cacheTimeMs 5000 and markShown 2300 ms ago gives totalSeconds 5 and elapsedSeconds
     * 2. The first tick comes 700 ms later with arg1 2, then ticks carry 3, 4 and 5, and at 5 the
     * chain moves to runAfterDelay.
     */
    public void schedule(Runnable runnable, long delayMs, long cacheTimeMs) {
        if (!BackgroundExecutor.isMainThread()) {
            handler.post(() -> postRetry(runnable, delayMs, cacheTimeMs));
            return;
        }
        // Clearing first keeps two countdowns from ever running side by side for the same runner.
        handler.removeCallbacksAndMessages(null);
        this.delayMs = delayMs;
        long durationMs = SystemClock.elapsedRealtime() - this.startTimeMs;
        // If the window has passed or ads are suppressed, there is no countdown, only the delayMs
        // wait.
        if (durationMs < cacheTimeMs && !isAdSuppressed()) {
            int totalSeconds = (int) (cacheTimeMs / 1000);
            int elapsedSeconds = (int) (durationMs / 1000);
            if (elapsedSeconds < totalSeconds) {
                Message message = handler.obtainMessage(0, elapsedSeconds, totalSeconds, runnable);
                // The first tick is aligned to the next whole second since markShown, for example
                // 1000 - 300 = 700 ms when 2300 ms have passed.
                handler.sendMessageDelayed(message, 1000 - (durationMs % 1000));
                return;
            }
            runAfterDelay(runnable);
            return;
        }
        runAfterDelay(runnable);
    }

    private void runAfterDelay(Runnable runnable) {
        // The time left is delayMs minus the time since markShown. For example, delayMs 8000 with
        // 6000 ms gone posts the task in 2000 ms, while 9000 ms gone runs it right away.
        long durationMs = this.delayMs - (SystemClock.elapsedRealtime() - this.startTimeMs);
        if (durationMs > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1, runnable), durationMs);
        } else {
            runnable.run();
        }
    }

    private boolean shouldSkipDelay() {
        return isAdSuppressed();
    }

    /**
     * Suppressed when DeviceStateUtil disallows ads, when either of the two AdConfig keys is
     * enabled, or when the app is not in the foreground.
     */
    private boolean isAdSuppressed() {
        if (!DeviceStateUtil.isAdAllowed()) {
            return true;
        }
        return AdConfig.getInstance().isEnabled("ADMOB_APP_OPEN") || AdConfig.getInstance().isEnabled("ADMOB_INTERSTITIAL_MAIN") || !ForegroundChecker.isForeground(this.context);
    }

    /**
     * Posted by schedule from other threads so that the whole logic runs again on the main looper.
     */
    private void postRetry(Runnable runnable, long delayMs, long cacheTimeMs) {
        schedule(runnable, delayMs, cacheTimeMs);
    }

    public AdDelayRunner(Context context) {
        this.context = context;
    }


}
