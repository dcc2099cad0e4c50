/*
 * Base class for download callbacks. DownloadTask keeps its listeners in a map keyed by each
 * listener's tag, and posts every callback to the main looper, so subclasses must implement all
 * five methods.
 */
package app.task;

import java.io.File;

import model.DownloadInfo;

/**
 * Listens to one or more downloads of {@link DownloadTask}. Stands in for the listener of the
 * okserver downloader (com.lzy.okserver, served by no registry). Every callback runs on the main
 * thread and gets the task's {@link DownloadInfo}.
 */
public abstract class DownloadListener2 {

    /** Tells listeners apart: a task keeps one listener per tag. */
    public final Object tag;

    /**
     * Tags are map keys in DownloadTask, so registering a second listener with an equal tag
     * replaces the first one.
     */
    public DownloadListener2(Object tag) {
        this.tag = tag;
    }

    /** The task was started (status 1, waiting) or is running again. */
    public abstract void onStart(DownloadInfo progress);

    /** Bytes arrived, or the task was paused (status 3) or failed (status 4, before onError). */
    public abstract void onProgress(DownloadInfo progress);

    /** The transfer failed (status 4). */
    public abstract void onError(DownloadInfo progress);

    /** The whole file is written (status 5). */
    public abstract void onFinish(File file, DownloadInfo progress);

    /** The task was removed from the queue and the database. */
    public abstract void onRemove(DownloadInfo progress);
}
