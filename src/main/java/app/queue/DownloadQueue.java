/*
 * Keeps one process-wide, insertion-ordered map from tag to DownloadTask and a fixed pool of three
 * daemon threads, which callers reach through getExecutor. request returns the registered task of
 * a tag or a new unregistered one, while restore and restoreAll rebuild tasks from saved
 * DownloadInfo rows and register them, so restoring a tag twice yields the same task. Every map
 * access locks on the map itself.
 */
package app.queue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.request.DownloadRequest;
import app.task.DownloadTask;
import model.DownloadInfo;

/**
 * The process's download queue: the tasks by tag and the threads that run them (three at a time).
 * Stands in for the queue of the okserver downloader (com.lzy.okserver, served by no registry).
 */
public class DownloadQueue {

    private static final int MAX_RUNNING = 3;

    private static volatile DownloadQueue instance;

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final ExecutorService executor;

    private DownloadQueue() {
        // Core and maximum size are both MAX_RUNNING and the queue is unbounded, so at most three
        // tasks run together and later ones wait in submission order. allowCoreThreadTimeOut lets
        // even those three threads end after 30 idle seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "download");
                    // Daemon threads do not keep the JVM alive; all of them share the name
                    // "download".
                    thread.setDaemon(true);
                    return thread;
                });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static DownloadQueue getInstance() {
        // Double-checked locking: the volatile field makes the finished instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * The task of the tag, or a new one for the request (kept in the queue only once started).
     */
    public static DownloadTask request(String tag, DownloadRequest request) {
        DownloadTask task = getInstance().getTask(tag);
        // The new task is not added here, so two calls for an unregistered tag give two distinct
        // tasks.
        return task != null ? task : new DownloadTask(tag, request);
    }

    /** The queued task of the saved row's tag, or a new one for the row, added to the queue. */
    public static DownloadTask restore(DownloadInfo info) {
        DownloadQueue queue = getInstance();
        DownloadTask task = queue.getTask(info.tag);
        if (task == null) {
            task = new DownloadTask(info);
            queue.add(task);
        }
        return task;
    }

    /** {@link #restore} for each row; a null list gives an empty one. */
    public static List<DownloadTask> restoreAll(List<DownloadInfo> infos) {
        List<DownloadTask> list = new ArrayList<>();
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // Null rows and untagged rows are skipped, so the result can be shorter than the
                // input.
                if (info != null && info.tag != null) {
                    list.add(restore(info));
                }
            }
        }
        return list;
    }

    public void add(DownloadTask task) {
        synchronized (tasks) {
            // A task with an already-used tag replaces the earlier one and keeps the earlier one's
            // place in iteration order.
            tasks.put(task.progress.tag, task);
        }
    }

    public DownloadTask getTask(String tag) {
        if (tag == null) return null;
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    public DownloadTask removeTask(String tag) {
        synchronized (tasks) {
            return tasks.remove(tag);
        }
    }

    /** Removes every task (and its row; its file too when asked). */
    public void removeAll(boolean deleteFile) {
        List<DownloadTask> list;
        synchronized (tasks) {
            // Works on a snapshot so each task.remove runs without holding the map lock.
            list = new ArrayList<>(tasks.values());
        }
        for (DownloadTask task : list) {
            task.remove(deleteFile);
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
