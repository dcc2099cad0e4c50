/*
 * Debounces main-thread work by tag. schedule wraps each task in a new Runnable, records it as the
 * tag's pending task and posts it. A later schedule or cancel replaces or removes that record and
 * withdraws the old post from the Handler. The record is changed under the class lock, and the
 * wrapper checks the record again before it runs its task.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread after a delay, keyed by a tag: scheduling under a tag replaces the
 * task still pending under it, and a pending task can be cancelled by its tag.
 */
public final class DelayedTasks {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** Pending tasks by tag; touched under the class lock. */
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private DelayedTasks() {
    }

    /** Runs the task after {@code delayMillis}, replacing any task pending under the tag. */
    public static void schedule(final String tag, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTasks.class) {
                    // If the tag was taken by a newer task, or cancelled, between posting and
                    // running, this wrapper is no longer the record, so it returns without
                    // running.
                    if (PENDING.get(tag) != this) {
                        return;
                    }
                    PENDING.remove(tag);
                }
                // The task runs outside the lock, so it can schedule or cancel under any tag,
                // including its own.
                task.run();
            }
        };
        synchronized (DelayedTasks.class) {
            Runnable old = PENDING.put(tag, wrapper);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
        // Posted after the lock is released; a cancel that arrives in between is handled by the
        // wrapper's own check.
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    /** Drops the task pending under the tag, if any. */
    public static void cancel(String tag) {
        Runnable old;
        synchronized (DelayedTasks.class) {
            old = PENDING.remove(tag);
        }
        if (old != null) {
            HANDLER.removeCallbacks(old);
        }
    }
}
