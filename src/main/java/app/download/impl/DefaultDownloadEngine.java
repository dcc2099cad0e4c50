/*
 * The jobs map is the engine's record of running downloads: an id enters it when a download starts
 * and leaves it on completion, error, cancel or remove. While the id is present, a second start
 * under it is refused. Each job runs on one thread through run, which loops over attempts and
 * calls fetch once per URL. cancel and remove only set volatile flags, which fetch checks between
 * buffer reads and run checks between URLs and attempts. On leaving, run deletes the target files
 * when the stop came from cancel.
 */
package app.download.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.DownloadEngine;
import app.download.DownloadListener2;
import app.download.DownloadRequest;
import app.download.DownloadRequestBuilder;
import app.download.FallbackRequest;
import app.download.ListDownloadRequest;
import app.download.UrlMapper;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import executor.BackgroundExecutor;

/**
 * The small URL downloader: each download (addressed by its id, the request's key) fetches its
 * URL(s) over HTTP into the path the request's {@link UrlMapper} gives, on the request's executor.
 * A partial file is resumed with a Range request when the request is resumable. Progress goes to
 * the registered listeners and the request's own listener on the download thread; completion and
 * errors on the main thread. A failed download is retried retryCount times, then reported with
 * the number of retries made, and the request's fallback, if any, is started. The URL fetched is
 * the builder's source URL, the list's files, or else the request's url.
 */
public class DefaultDownloadEngine implements DownloadEngine {
    private static final String TAG = "DownloadEngine";

    /**
     * Copy-on-write lets the download threads and the main thread walk the listeners while others
     * are added or removed.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    /** One running download. */
    private static final class Job {
        final String id;
        final DownloadRequest request;
        final List<String> urls;
        final UrlMapper mapper;
        /**
         * Written by the thread calling cancel or remove and read by the download thread, hence
         * volatile.
         */
        volatile boolean stopped;
        volatile boolean deleteFiles;
        volatile long downloaded;
        /**
         * Preset from a list request's length so that the progress of a multi-file download runs
         * against the whole list rather than one file.
         */
        volatile long total;

        Job(String id, DownloadRequest request, List<String> urls, UrlMapper mapper) {
            this.id = id;
            this.request = request;
            this.urls = urls;
            this.mapper = mapper;
        }
    }

    @Override
    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a download of url under id, unless one with that id runs already.
     *
     * @return 1 when started, 0 when the id was already running
     */
    @Override
    public int enqueue(String id, String url, UrlMapper mapper) {
        if (jobs.containsKey(id)) {
            return 0;
        }
        // Jobs made here have no request, so run gives them no retries and no fallback, and fetch
        // uses the default timeouts and always resumes.
        Job job = new Job(id, null, Collections.singletonList(url), mapper);
        jobs.put(id, job);
        BackgroundExecutor.getDownloadExecutor().execute(() -> run(job));
        return 1;
    }

    @Override
    public void start(DownloadRequest request) {
        String id = request.getKey();
        // Without a key the job could not be tracked or stopped, so nothing starts.
        if (id == null || jobs.containsKey(id)) {
            return;
        }
        List<String> urls = new ArrayList<>();
        // The URL source is chosen in order: a list request's files, then a builder's source URL,
        // then the request's url; a request with none of these gets an empty list and completes at
        // once.
        if (request instanceof ListDownloadRequest) {
            if (((ListDownloadRequest) request).getFileList() != null) {
                urls.addAll(((ListDownloadRequest) request).getFileList());
            }
        } else if (request instanceof DownloadRequestBuilder && ((DownloadRequestBuilder) request).getSourceUrl() != null) {
            urls.add(((DownloadRequestBuilder) request).getSourceUrl());
        } else if (request.getUrl() != null) {
            urls.add(request.getUrl());
        }
        Job job = new Job(id, request, urls, request.getUrlMapper());
        if (request instanceof ListDownloadRequest) {
            job.total = ((ListDownloadRequest) request).getLength();
        }
        jobs.put(id, job);
        // Unlike enqueue, the job runs on the executor the request supplies.
        request.getExecutor().execute(() -> run(job));
    }

    @Override
    public void setPriority(String id, int pri) {
        // Each download runs as soon as it starts; none waits for another, so none is ranked.
    }

    /** Stops the download and deletes what it wrote. */
    @Override
    public void cancel(String id) {
        Job job = jobs.remove(id);
        if (job != null) {
            // deleteFiles is set before stopped, so once run sees stopped the delete flag is
            // already visible; in the reverse order run could end with the files kept.
            job.deleteFiles = true;
            job.stopped = true;
        }
    }

    /** Stops the download and forgets it; what it wrote stays. */
    @Override
    public void remove(String id) {
        Job job = jobs.remove(id);
        if (job != null) {
            job.stopped = true;
        }
    }

    @Override
    public void cancelAll() {
        // The keys are copied first because cancel removes entries from the map being walked.
        for (String id : new ArrayList<>(jobs.keySet())) {
            cancel(id);
        }
    }

    /** Stops every download; partial files stay to be resumed. */
    @Override
    public void pauseAll() {
        for (String id : new ArrayList<>(jobs.keySet())) {
            remove(id);
        }
    }

    @Override
    public void updateProgress(String id, long downloaded, long total) {
        Job job = jobs.get(id);
        if (job != null) {
            job.downloaded = downloaded;
            job.total = total;
        }
        // Progress is reported even when the id is no longer in the map, though then only the
        // registered listeners hear it.
        reportProgress(id, downloaded, total);
    }

    @Override
    public void reportProgress(String id, long downloaded, long total) {
        Job job = jobs.get(id);
        for (DownloadListener2 listener : listeners) {
            listener.onProgress(id, downloaded, total);
        }
        DownloadListener2 own = own(job);
        if (own != null) {
            own.onProgress(id, downloaded, total);
        }
    }

    @Override
    public void notifyComplete(String id) {
        // The job leaves the map before the post, so a new start under the same id is accepted at
        // once, while the posted task still reaches the request's own listener through the
        // captured job.
        Job job = jobs.remove(id);
        MainThreadHandler.getInstance().post(() -> {
            for (DownloadListener2 listener : listeners) {
                listener.onComplete(id);
            }
            DownloadListener2 own = own(job);
            if (own != null) {
                own.onComplete(id);
            }
        });
    }

    @Override
    public void notifyError(String id, int retryCount) {
        Job job = jobs.remove(id);
        MainThreadHandler.getInstance().post(() -> {
            for (DownloadListener2 listener : listeners) {
                listener.onError(id, retryCount);
            }
            DownloadListener2 own = own(job);
            if (own != null) {
                own.onError(id, retryCount);
            }
        });
    }

    private DownloadListener2 own(Job job) {
        if (job == null || job.request == null) {
            return null;
        }
        DownloadListener2 own = job.request.getListener();
        // A request listener that is also registered globally is skipped, so it is not called
        // twice for one event.
        return listeners.contains(own) ? null : own;
    }

    private void run(Job job) {
        // Example: a retry count of 2 allows up to three attempts; if all three fail, onError gets
        // 2. A negative count is treated as 0.
        int maxRetries = job.request != null ? Math.max(0, job.request.getRetryCount()) : 0;
        int retries = 0;
        while (!job.stopped) {
            try {
                // Each attempt starts the URL list from the beginning; files already whole come
                // back through the 416 path or are resumed, depending on the server.
                long done = 0;
                for (int i = 0; i < job.urls.size() && !job.stopped; i++) {
                    String url = job.urls.get(i);
                    // done adds up the bytes of the finished files, so the second file's progress
                    // starts after the first file's size: with a first file of 100 bytes, 40 bytes
                    // into the second is reported as 140.
                    done += fetch(job, url, target(job, url), done);
                }
                // A stopped job ends without a completion or error event.
                if (!job.stopped) {
                    notifyComplete(job.id);
                }
                break;
            } catch (IOException e) {
                // An IOException thrown while the job is being stopped ends the job quietly,
                // without a retry or an error report.
                if (job.stopped) {
                    break;
                }
                Logger.log(TAG, "download failed: " + job.id + " " + e);
                if (retries < maxRetries) {
                    retries++;
                    continue;
                }
                notifyError(job.id, retries);
                FallbackRequest fallback = job.request != null ? job.request.getFallback() : null;
                if (fallback != null) {
                    // notifyError has already taken the failed id out of the map, so a fallback
                    // with the same key is accepted by start.
                    start(fallback);
                }
                break;
            }
        }
        // Only cancel sets deleteFiles; remove and pauseAll leave partial files in place for a
        // later resume.
        if (job.stopped && job.deleteFiles) {
            for (String url : job.urls) {
                File file = target(job, url);
                if (file != null && file.exists() && !file.delete()) {
                    Logger.log(TAG, "cannot delete " + file);
                }
            }
        }
    }

    /**
     * A null mapper, or a null path from it, means the URL is fetched and counted but nothing is
     * written.
     */
    private static File target(Job job, String url) {
        if (job.mapper == null) {
            return null;
        }
        String path = job.mapper.mapUrl(url);
        return path == null ? null : new File(path);
    }

    /**
     * Fetches one URL into file (or only reads it when there is no file), resuming a partial
     * file. Returns the bytes the file holds at the end.
     */
    private long fetch(Job job, String url, File file, long before) throws IOException {
        long start = 0;
        if (file != null) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // Jobs without a request always resume, and a request that is not resumable has its
            // existing file deleted so the fetch starts from 0.
            boolean resumable = job.request == null || job.request.isResumable();
            if (resumable && file.exists()) {
                start = file.length();
            } else if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(job.request != null ? job.request.getConnectTimeout() : 30000);
            connection.setReadTimeout(job.request != null ? job.request.getReadTimeout() : 15000);
            connection.setInstanceFollowRedirects(true);
            if (start > 0) {
                // Example: a 500-byte partial file asks for "bytes=500-".
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && start > 0) {
                // The file is already whole.
                return start;
            }
            // Any non-2xx answer becomes an IOException, which sends run down its retry path.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code != 206) {
                // A 200 answer means the server ignored the range and sends the whole body, so
                // writing starts again at offset 0.
                start = 0;
            }
            long length = connection.getContentLengthLong();
            // Example: resuming at 500 with a content length of 1500 gives 2000; an unknown length
            // of -1 gives -1.
            long fileTotal = length > 0 ? start + length : -1;
            long total = job.urls.size() > 1 && job.total > 0 ? job.total : fileTotal;
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = file != null ? new RandomAccessFile(file, "rw") : null) {
                if (out != null) {
                    // setLength cuts off anything past start, so after a 200 answer the old
                    // partial contents are dropped before the new body is written.
                    out.setLength(start);
                    out.seek(start);
                }
                byte[] buffer = new byte[16 * 1024];
                long current = start;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (job.stopped) {
                        // The bytes written so far stay in the file, which lets a later start
                        // resume from them.
                        return current;
                    }
                    if (out != null) {
                        out.write(buffer, 0, read);
                    }
                    current += read;
                    // Progress is reported on the download thread for every buffer, as the running
                    // sum over all files of the job.
                    updateProgress(job.id, before + current, total);
                }
                return current;
            }
        } finally {
            // Runs also on the 416 early return and on every error, so each connection is closed.
            connection.disconnect();
        }
    }
}
