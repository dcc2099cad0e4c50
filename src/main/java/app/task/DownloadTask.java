/*
 * Runs one HTTP download as a Runnable on the queue's executor and mirrors its state in a shared
 * DownloadInfo. start() marks the task waiting, adds it to DownloadQueue, writes the row and
 * schedules run(). run() calls transfer() again up to the request's retry limit. transfer()
 * streams the body into the target file, or into a cache file that is copied into a tree folder at
 * the end, saving the row and posting progress about every REFRESH_MILLIS. pause() and remove()
 * mostly set volatile flags that the read loop checks, and callbacks reach listeners through the
 * main-looper handler.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.cache.DownloadDatabase;
import app.http.DownloadRequestFactory;
import app.queue.DownloadQueue;
import app.request.DownloadRequest;
import app.utils.Logger;
import model.DownloadInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import storage.StorageManager;

/**
 * One download: fetches the URL over HTTP(S) into the download folder, resuming a partial file
 * with a Range request, keeps its row in {@link DownloadDatabase} and reports to its listeners on
 * the main thread. Stands in for the task of the okserver downloader (com.lzy.okserver, served by
 * no registry). Status: 0 none, 1 waiting, 2 loading, 3 paused, 4 error, 5 finished.
 */
public class DownloadTask implements Runnable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** Time between two progress reports and row updates while bytes arrive. */
    private static final long REFRESH_MILLIS = 300;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One client shared by all tasks, created lazily under the class lock. Each transfer derives
     * its own copy with the request's timeouts, which shares the base client's connections.
     */
    private static OkHttpClient httpClient;

    /** The download's state, shared with the database row and the listeners. */
    public final DownloadInfo progress;
    /**
     * Keeps registration order for callbacks. Guarded by synchronizing on the map itself, because
     * register() and remove() can run on other threads than the callbacks.
     */
    private final Map<Object, DownloadListener2> listeners = new LinkedHashMap<>();
    private DownloadRequest request;
    /**
     * Volatile because it is set on the caller's thread and read by the executor thread between
     * reads.
     */
    private volatile boolean pauseRequested;
    private volatile boolean removed;

    /** A new task for the request; nothing runs before {@link #start()}. */
    public DownloadTask(String tag, DownloadRequest request) {
        this.request = request;
        progress = new DownloadInfo();
        progress.tag = tag;
        progress.key = tag;
        progress.url = request.getUrl();
        progress.status = NONE;
        // -1 means the total size is not known yet.
        progress.totalSize = -1;
        progress.date = System.currentTimeMillis();
    }

    /**
     * A task for a saved row. A row left waiting or loading by an earlier process counts as
     * paused, since nothing transfers it any more.
     */
    public DownloadTask(DownloadInfo info) {
        // The request stays null here; run() obtains one by URL before the first transfer.
        progress = info;
        if (info.status == WAITING || info.status == LOADING) {
            info.status = PAUSE;
        }
    }

    public DownloadTask fileName(String fileName) {
        // A null or empty name is ignored, and resolveFolder() later falls back to the URL's last
        // path segment.
        if (!TextUtils.isEmpty(fileName)) {
            progress.fileName = fileName;
        }
        return this;
    }

    public DownloadTask extra(Serializable extra) {
        progress.extra = extra;
        return this;
    }

    public DownloadTask register(DownloadListener2 listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    /** Writes the task's row (new or overwritten). */
    public DownloadTask save() {
        // Resolving first means every saved row carries folder and filePath.
        resolveFolder();
        DownloadDatabase.getInstance().replace(progress);
        return this;
    }

    /**
     * Queues the transfer unless it is waiting, running or finished with its file in place.
     */
    public void start() {
        // Prevents scheduling the same task twice.
        if (progress.status == WAITING || progress.status == LOADING) {
            return;
        }
        // A finished task whose file still exists is a no-op. A finished task with no recorded
        // path, or whose file is gone, restarts below.
        if (progress.status == FINISH && progress.filePath != null && new File(progress.filePath).exists()) {
            return;
        }
        if (progress.status == FINISH) {
            // The file is gone: fetch it again from the start.
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        // Clears the flags left by an earlier pause or removal; otherwise run() would return at
        // once.
        pauseRequested = false;
        removed = false;
        progress.status = WAITING;
        progress.speed = 0;
        // Order matters: the row is written as waiting and onStart is posted before the executor
        // can run the task. run() still proceeds only if the status is WAITING when it starts.
        DownloadQueue.getInstance().add(this);
        save();
        postStart();
        DownloadQueue.getInstance().getExecutor().execute(this);
    }

    /** Resumes a paused or failed transfer where it stopped. */
    public void restore() {
        start();
    }

    /** Stops the transfer; the part already written stays for a later {@link #restore()}. */
    public void pause() {
        // While loading, only the flag is set; the read loop sees it and onStopped() saves the
        // pause. A waiting task is marked paused here, so run() later returns at its status check.
        if (progress.status == WAITING || progress.status == LOADING) {
            pauseRequested = true;
            if (progress.status == WAITING) {
                progress.status = PAUSE;
                progress.speed = 0;
                save();
                postProgress();
            }
        }
    }

    /**
     * Stops the transfer, drops the row and the queue entry and, when asked, the file.
     */
    public DownloadTask remove(boolean deleteFile) {
        // removed makes onStopped() and the error path skip saving, so the deleted row is not
        // written back.
        pauseRequested = true;
        removed = true;
        if (deleteFile && progress.filePath != null) {
            File file = new File(progress.filePath);
            if (file.exists() && !file.delete()) {
                Logger.log("DownloadTask", "cannot delete " + progress.filePath);
            }
        }
        DownloadDatabase.getInstance().delete(progress.tag);
        DownloadQueue.getInstance().removeTask(progress.tag);
        // postRemove() copies the listeners before the clear below, so onRemove still reaches
        // them. The other post methods copy inside their runnable, so after the clear they reach
        // no one.
        postRemove();
        synchronized (listeners) {
            listeners.clear();
        }
        return this;
    }

    @Override
    public void run() {
        if (pauseRequested || progress.status != WAITING) {
            return;
        }
        // Tasks rebuilt from a saved row have no request until here.
        if (request == null) {
            request = DownloadRequestFactory.get(progress.url);
        }
        // With getMaxRetry() equal to 2 there are up to three attempts. Each retry resumes with a
        // Range request when the partial file's length still equals currentSize.
        int retries = 0;
        while (true) {
            try {
                transfer();
                return;
            } catch (IOException e) {
                // A failure that comes after a pause request ends as a pause, not as a retry or an
                // error.
                if (pauseRequested) {
                    onStopped();
                    return;
                }
                if (retries++ < request.getMaxRetry()) {
                    Logger.log("DownloadTask", "retry " + retries + " for " + progress.url);
                    continue;
                }
                Logger.error("DownloadTask", e);
                progress.status = ERROR;
                progress.speed = 0;
                if (!removed) save();
                // Listeners get onProgress and then onError, so views showing progress see the
                // error status first.
                postError();
                return;
            }
        }
    }

    private void transfer() throws IOException {
        File target = resolveFolder();
        File folder = target.getParentFile();
        File writeTo = target;
        boolean copyToTree = false;
        // Since && binds tighter than ||, the cache route is taken when the folder is missing and
        // cannot be created, or when it exists but is not writable.
        if (folder != null && !folder.exists() && !folder.mkdirs() || folder != null && !folder.canWrite()) {
            // The folder is a document tree that plain file calls cannot write: the file is
            // fetched into the app's cache and copied into the tree at the end.
            Context context = DownloadRequestFactory.getInstance().getContext();
            if (context == null) throw new IOException("cannot write " + folder);
            File cacheFolder = new File(context.getCacheDir(), "download");
            if (!cacheFolder.exists() && !cacheFolder.mkdirs()) throw new IOException("cannot write " + cacheFolder);
            writeTo = new File(cacheFolder, target.getName());
            copyToTree = true;
        }

        // Resuming needs the file length and the row to agree. A 1,048,576-byte file with
        // currentSize 1,048,576 sends "bytes=1048576-"; any mismatch restarts from 0.
        long start = writeTo.exists() ? writeTo.length() : 0;
        if (start != progress.currentSize) {
            // The row and the file disagree: start over.
            start = 0;
        }
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        OkHttpClient client = getClient().newBuilder()
                .connectTimeout(request.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();

        // Set before the request but saved only at the first progress report.
        progress.status = LOADING;
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.getUrl());
            }
            ResponseBody body = response.body();
            if (body == null) throw new IOException("no body for " + request.getUrl());
            // A server that ignores Range answers 200 with the whole body, so writing restarts at
            // 0 and setLength below truncates the old part.
            if (response.code() != 206) {
                start = 0;
            }
            long length = body.contentLength();
            // A partial body of 4,000 bytes after 1,000 already written gives 5,000. An unknown
            // length gives -1, and the fraction then stays 0 until the end.
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.currentSize = start;

            byte[] buffer = new byte[8192];
            long lastReport = System.currentTimeMillis();
            long bytesSinceReport = 0;
            try (InputStream in = body.byteStream();
                 RandomAccessFile out = new RandomAccessFile(writeTo, "rw")) {
                // Cuts off any bytes past start, such as a tail left by an earlier attempt.
                out.setLength(start);
                out.seek(start);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read but before writing, so the chunk just read is
                    // dropped and currentSize still equals the file's length for a later resume.
                    if (pauseRequested) {
                        onStopped();
                        return;
                    }
                    out.write(buffer, 0, read);
                    progress.currentSize += read;
                    bytesSinceReport += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= REFRESH_MILLIS) {
                        // Bytes per second since the last report: 600,000 bytes over 300 ms gives
                        // 2,000,000. The max() guards against dividing by zero.
                        progress.speed = bytesSinceReport * 1000 / Math.max(1, now - lastReport);
                        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                        progress.progress = progress.fraction;
                        lastReport = now;
                        bytesSinceReport = 0;
                        save();
                        postProgress();
                    }
                }
            }
        }
        // A pause that lands after the last read is still honoured before the task is marked
        // finished.
        if (pauseRequested) {
            onStopped();
            return;
        }
        // A failed copy throws, so run() treats it like a network failure and retries.
        if (copyToTree && !StorageManager.getInstance().copyFile(writeTo.getPath(), target.getPath(), true)) {
            throw new IOException("cannot copy into " + target);
        }
        // Records the bytes actually written, which also replaces a total of -1 left by an unknown
        // length.
        progress.totalSize = progress.currentSize;
        progress.fraction = 1f;
        progress.progress = 1f;
        progress.speed = 0;
        progress.status = FINISH;
        progress.finishTime = System.currentTimeMillis();
        save();
        postFinish(target);
    }

    /** A pause or a removal ended the transfer. */
    private void onStopped() {
        progress.speed = 0;
        // A removed task changes no status and saves nothing, so its deleted row stays deleted.
        if (removed) return;
        progress.status = PAUSE;
        save();
        postProgress();
    }

    /**
     * The file the task writes: the folder the caller chose (through the task's extra) or the
     * download folder, and the task's file name (else the last part of the URL).
     */
    private File resolveFolder() {
        // Resolved once, then kept; a later change of the download folder does not move an
        // existing task.
        if (TextUtils.isEmpty(progress.folder)) {
            String folder = null;
            if (progress.extra instanceof ProgressExtra1) {
                folder = ((ProgressExtra1) progress.extra).mFolderAbsolutePath;
            }
            progress.folder = TextUtils.isEmpty(folder) ? StorageManager.getInstance().getFolderPath() : folder;
            progress.folderPath = progress.folder;
        }
        if (TextUtils.isEmpty(progress.fileName)) {
            String path = android.net.Uri.parse(progress.url).getLastPathSegment();
            progress.fileName = TextUtils.isEmpty(path) ? "download_" + System.currentTimeMillis() : path;
        }
        File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getPath();
        return file;
    }

    private static synchronized OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build();
        }
        return httpClient;
    }

    private DownloadListener2[] listenerArray() {
        synchronized (listeners) {
            // The copy is taken under the lock, so callbacks run without holding it and may
            // register listeners meanwhile.
            return listeners.values().toArray(new DownloadListener2[0]);
        }
    }

    private void postStart() {
        MAIN.post(() -> {
            for (DownloadListener2 listener : listenerArray()) listener.onStart(progress);
        });
    }

    private void postProgress() {
        MAIN.post(() -> {
            for (DownloadListener2 listener : listenerArray()) listener.onProgress(progress);
        });
    }

    private void postError() {
        MAIN.post(() -> {
            for (DownloadListener2 listener : listenerArray()) {
                listener.onProgress(progress);
                listener.onError(progress);
            }
        });
    }

    private void postFinish(File file) {
        MAIN.post(() -> {
            for (DownloadListener2 listener : listenerArray()) listener.onFinish(file, progress);
        });
    }

    private void postRemove() {
        // Copied before posting, since remove() clears the map right after this call.
        final DownloadListener2[] array = listenerArray();
        MAIN.post(() -> {
            for (DownloadListener2 listener : array) listener.onRemove(progress);
        });
    }
}
