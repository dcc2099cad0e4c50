/*
 * Builds four executors once, when the class loads, and hands them out through static getters.
 * Several getters return the same pool, so work sent through any of them competes for the same
 * threads. Every thread is a daemon named after its pool, and no pool is shut down here.
 */
package executor;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads. General work runs on a small shared pool ({@link #execute},
 * {@link #getInstance}, {@link #getExecutor}); blocking I/O and downloads on a pool that grows as
 * needed; file-database work and ad-mark lookups each on one thread, so their tasks run in order.
 */
public final class BackgroundExecutor {
    private static final int CPU = Runtime.getRuntime().availableProcessors();

    /**
     * Fixed at two to four threads: 8 processors give min(8, 4) = 4, and one processor gives
     * max(2, 1) = 2.
     */
    private static final ExecutorService GENERAL = newPool("bg", Math.max(2, Math.min(CPU, 4)));
    private static final ExecutorService IO = newCachedPool("io");
    /**
     * A single-thread executor runs tasks strictly in submission order, so a write sent before a
     * read finishes first.
     */
    private static final ExecutorService FILE_IO = Executors.newSingleThreadExecutor(factory("file-io"));
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(factory("single"));

    private BackgroundExecutor() {
    }

    /** Runs the task on the general pool. */
    public static void execute(Runnable task) {
        GENERAL.execute(task);
    }

    /** The general pool. */
    public static ExecutorService getInstance() {
        return GENERAL;
    }

    /** The general pool. */
    public static ExecutorService getExecutor() {
        return GENERAL;
    }

    /** The general pool, for short work. */
    public static ExecutorService getLightExecutor() {
        return GENERAL;
    }

    /** The general pool. */
    public static ExecutorService background() {
        return GENERAL;
    }

    /** A pool for blocking I/O that starts a thread whenever all are busy. */
    public static ExecutorService getIoExecutor() {
        return IO;
    }

    /** The I/O pool, for downloads. */
    public static ExecutorService getDownloadExecutor() {
        return IO;
    }

    /** One thread for the download records: their reads and writes run in order. */
    public static ExecutorService fileIO() {
        return FILE_IO;
    }

    /** One thread: its tasks run one after another in the order given. */
    public static ExecutorService getSingleExecutor() {
        return SINGLE;
    }

    /**
     * False on any thread without a looper, since myLooper then returns null.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static ExecutorService newPool(String name, int size) {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in line
        // rather than being rejected or starting more threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory(name));
        // Lets even core threads end after 30 idle seconds, so an idle app keeps no general
        // threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static ExecutorService newCachedPool(String name) {
        // There are no core threads and the queue holds nothing, so each task that finds no idle
        // thread starts a new one with no upper limit; idle threads end after 30 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory(name));
    }

    private static ThreadFactory factory(final String name) {
        // Each pool has its own counter, so threads are numbered from 1 within each name, as bg-1
        // and bg-2.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
