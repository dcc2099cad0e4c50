/*
 * Singleton that starts downloads, keeps an in-memory list of download rows, and drives a progress
 * notification for each task. downloadFile either saves an inline base64 image straight to the
 * download folder and records it as finished, or builds a request with User-Agent, Cookie and
 * Referer headers and queues it on the file-IO executor with allDownloadListener registered. That
 * listener turns task callbacks into notification updates, media scans, EventBus events and
 * DownloadService start or stop commands. notificationHolders, keyed by task tag, is shared by the
 * listener and removeNotificationHolder; the service is told to stop once the map empties.
 */
package app.download2;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.CookieManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.webviewlib.WebViewMenuHandler;
import com.android.webviewlib.service.DownloadService;
import com.lzy.okserver.model.ProgressExtra1;

import app.files.DownloadUtils;

import app.utils.ActivityLifecycleMonitor;
import app.utils.CollectionUtils;
import app.utils.Logger;

import app.webview.DialogViewIds;
import app.webview.DrawableIds;
import app.webview.LayoutIds;
import app.webview.MessageKeys;

import org.greenrobot.eventbus.EventBus;
import app.events.DownloadEvent;
import app.events.DownloadsChangedEvent;
import app.format.DownloadStatusText;
import app.http.DownloadRequestFactory;
import storage.StorageManager;
import model.DownloadInfo;
import app.notification.NotificationBuilderFactory;
import app.notification.NotificationHolder;
import app.queue.DownloadQueue;
import app.request.DownloadRequest;
import app.task.DownloadListener2;
import app.task.DownloadTask;
import executor.BackgroundExecutor;
import task.DelayedTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    private static volatile DownloadManager instance;
    /**
     * Matched as plain substrings of the lowercased query string, so "expires=9" matches "expire".
     * Any match makes the URL its own Referer.
     */
    private static final String[] tokenParamKeys = {
            "_gl", "token", "sign", "signature",
            "auth", "key", "code", "vkey", "session", "expire"
    };

    /**
     * Stays null until set or until getPendingIntentFactory installs a default whose intents are
     * all null.
     */
    private PendingIntentFactory pendingIntentFactory;
    private NotificationClickHandler clickHandler;

    /**
     * Resource id used as the small icon of every notification built here.
     */
    private int notificationType = DrawableIds.notificationIcon;

    /**
     * 所有的下载的Listener
     */
    private final DownloadListener2 allDownloadListener = new DownloadListener2("AllDownloadListener") {
        @Override
        public void onRemove(final DownloadInfo task) {
            // Uses the same id as showNotification, tag.hashCode(), so this cancels that task's
            // notification.
            getNotificationManager().cancel(task.tag.hashCode());
            notificationHolders.remove(task.tag);

            // Shuts the service down only when no task still holds a notification and the service
            // is in the foreground.
            if (notificationHolders.isEmpty() && DownloadService.isForeground()) {
                DownloadService.shutdown(getContext(), null, null);
            }
        }

        @Override
        public void onError(final DownloadInfo task) {

        }

        @Override
        public void onStart(final DownloadInfo task) {
            // Starts the service if it is not running, then posts DownloadsChangedEvent.
            if (!DownloadService.isRunning()) {
                DownloadService.sendCommand(getContext(), DownloadService.ACTION_START);
            }

            EventBus.getDefault().post(new DownloadsChangedEvent());
        }

        @Override
        public void onProgress(final DownloadInfo task) {
            // 当不存在时放一个进去，当超过1s的延迟时才开始更新
            putNotificationHolder(getContext(), task);

            // This throttles the byte progress of a loading task (status 2) to at most one update
            // per 1000 ms, and loading events inside that window are dropped; a change of status
            // (paused, failed) always reaches the notification. There is no holder when the task
            // was already at fraction 1, and then showNotification returns early anyway.
            NotificationHolder holder = notificationHolders.get(task.tag);
            if (holder != null && task.status == 2 && (System.currentTimeMillis() - holder.getLastUpdateTime() < 1000)) {
                return;
            }

            showNotification(getContext(), task);

            // Status 4 gets its final notification before the holder is dropped.
            // putNotificationHolder creates a fresh holder if the task later reports again with
            // fraction below 1.
            if (task.status == 4) {
                removeNotificationHolder(task.tag);
            }
        }

        @Override
        public void onFinish(final File file, final DownloadInfo task) {
            // Must be set before connecting, because onMediaScannerConnected reads currentTask to
            // choose the file to scan.
            currentTask = task;

            connectMediaScanner();
            EventBus.getDefault().post(new DownloadEvent(task));

            showNotification(getContext(), task);

            // Removed only after showNotification, which returns early without a holder; this may
            // also send the stop command.
            removeNotificationHolder(task.tag);
        }
    };

    /**
     * Null until loadDownloads or reloadDownloadData fills it. It is assigned on background and
     * file-IO executor threads.
     */
    private List<DownloadInfo> downloadTasks;
    /**
     * The task whose file the media scanner scans on its next connect. Each finish or inline save
     * overwrites it.
     */
    private DownloadInfo currentTask;
    /**
     * Tag to holder. An entry means the task still owns a progress notification and carries the
     * time of its last update.
     */
    private final HashMap<String, NotificationHolder> notificationHolders = new HashMap<>();
    /**
     * Built with the context from getContext when the singleton is created.
     */
    private final MediaScannerConnection mediaScanner = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            if (currentTask != null && currentTask.filePath != null) {
                String mimeType = "*/*";
                if (currentTask.extra instanceof ProgressExtra1) {
                    ProgressExtra1 extra1 = (ProgressExtra1) currentTask.extra;
                    mimeType = extra1.mMimeType;
                }
                mediaScanner.scanFile(currentTask.filePath, mimeType);
            }
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            // Disconnecting after each scan lets connectMediaScanner reconnect for the next file,
            // which fires onMediaScannerConnected again.
            mediaScanner.disconnect();
        }
    });

    private final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

    private DownloadManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static void buildProgressNotification(Context context, NotificationCompat.Builder builder, DownloadInfo task) {
        // While a task is not status 4 and its fraction is below 1, it gets custom small and large
        // views with a progress bar. Otherwise the builder's progress views are dropped and a text
        // is set: downloadFailed for status 4, downloadComplete for anything else.
        if (task.status != 4 && !(task.fraction >= 1f)) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notificationSmall);
            RemoteViews contentView2 = new RemoteViews(context.getPackageName(), LayoutIds.notificationLarge);
            // The bar has 1000 steps. Fraction 0.4237 gives (int) 423.7 = 423, since the cast
            // truncates.
            int maxProgress = 1000;

            contentView.setTextViewText(DialogViewIds.title, task.fileName);
            contentView2.setTextViewText(DialogViewIds.title, task.fileName);
            int progress = (int) (task.fraction * maxProgress);
            String currentSize = Formatter.formatFileSize(context, task.currentSize);
            // A size of zero or less is treated as unknown, so only the current size is shown,
            // e.g. "3.2 MB • " followed by the speed text.
            String totalSize = task.totalSize <= 0 ? "" : "/" + Formatter.formatFileSize(context, task.totalSize);
            String status = DownloadStatusText.format(task.speed);
            // A paused task, status 3, shows the pause string in place of the speed.
            String content = currentSize + totalSize + " • " + (task.status == 3 ? context.getResources().getString(MessageKeys.pause) : status);

            contentView.setProgressBar(DialogViewIds.progressBar, maxProgress, progress, false);
            contentView2.setProgressBar(DialogViewIds.progressBar, maxProgress, progress, false);
            contentView2.setTextViewText(DialogViewIds.content, content);

            PendingIntent cancelPendingIntent;
            // When paused, the button reads resume and fires the open intent. Otherwise it reads
            // pause and fires the cancel intent. Either intent is null under the default factory.
            if (task.status == 3) {
                contentView2.setTextViewText(DialogViewIds.actionButton, context.getResources().getString(MessageKeys.resume));
                cancelPendingIntent = getInstance().getPendingIntentFactory().getOpenIntent(task.tag);
            } else {
                contentView2.setTextViewText(DialogViewIds.actionButton, context.getResources().getString(MessageKeys.pause));
                cancelPendingIntent = getInstance().getPendingIntentFactory().getCancelIntent(task.tag);
            }
            contentView2.setOnClickPendingIntent(DialogViewIds.actionButton, cancelPendingIntent);

            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(contentView2);
        } else {
            String status = context.getResources().getString(task.status == 4 ? MessageKeys.downloadFailed : MessageKeys.downloadComplete);
            builder.setContentText(status).setCustomContentView(null).setCustomBigContentView(null);
        }
    }


    /**
     * Does nothing without notification permission or without a holder for the tag. The stored
     * update time feeds the one-second throttle in onProgress.
     */
    private void showNotification(Context context, DownloadInfo task) {
        if (!DownloadUtils.checkNotificationPermission(context)) return;
        NotificationHolder holder = notificationHolders.get(task.tag);
        if (holder == null) return;

        holder.setLastUpdateTime(System.currentTimeMillis());
        NotificationCompat.Builder builder = holder.getBuilder();
        builder.setContentTitle(task.fileName)
                .setSmallIcon(getInstance().getNotificationType())
                .setContentIntent(getInstance().getPendingIntentFactory().getContentIntent(task.tag))
                .setOngoing(task.status != 4 && task.fraction < 1)
                .setGroup("theme_download_group")
                .setAutoCancel(true);
        buildProgressNotification(context, builder, task);

        // The decorated style applies only on API 24 (N) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 添加 DecoratedCustomViewStyle
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        getNotificationManager().notify(task.tag.hashCode(), builder.build());
    }

    /**
     * A null uid matches no entry. The stop command is still sent whenever the map is empty
     * afterwards, even if uid was absent.
     */
    public void removeNotificationHolder(String uid) {
        Iterator<Map.Entry<String, NotificationHolder>> iterator = notificationHolders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NotificationHolder> entry = iterator.next();
            if (entry.getKey() != null && entry.getKey().equals(uid)) {
                iterator.remove();
            }
        }

        // 所有任务下载完毕，关闭Service
        if (notificationHolders.isEmpty()) {
            DownloadService.sendCommand(getContext(), DownloadService.ACTION_STOP);
        }
    }

    /**
     * Only connects here; the scan itself runs in onMediaScannerConnected.
     */
    public void connectMediaScanner() {
        if (mediaScanner.isConnected()) {
            return;
        }
        mediaScanner.connect();
    }

    /**
     * Scans both paths in one call, and only when both are non-empty; otherwise nothing happens.
     */
    public void scanMediaFile(String fileName, String gifPath) {
        if (!TextUtils.isEmpty(gifPath) && !TextUtils.isEmpty(fileName)) {
            MediaScannerConnection.scanFile(getContext(), new String[]{fileName, gifPath}, null, null);
        }
    }

    /**
     * 通知类型
     */
    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setPendingIntentFactory(PendingIntentFactory pendingIntentFactory) {
        this.pendingIntentFactory = pendingIntentFactory;
    }

    /**
     * 点击通知事件
     */
    public void setClickHandler(NotificationClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * An existing holder is kept with its builder and last update time. A new one is stored only
     * for a fraction below 1, so a task already complete gets no holder and showNotification skips
     * it.
     */
    public void putNotificationHolder(Context context, DownloadInfo task) {
        if (task == null) return;
        NotificationHolder holder = notificationHolders.get(task.tag);
        if (holder == null) {
            // 主要用来构建 NotificationBuilder
            holder = NotificationBuilderFactory.with(context)
                    .channelId("DownloadNotificationId")
                    .channelName("DownloadNotificationName");
            if (task.fraction < 1f) {
                notificationHolders.put(task.tag, holder);
            }
        }
    }


    public void download(String url, String fileName, String mimeType, String userAgent) {
        downloadFile(url, fileName, mimeType, userAgent, null);
    }

    /**
     * The unique name is resolved against the current download folder before the request is built.
     */
    public void downloadFile(final String url, String fileName, String mimeType, String userAgent, String referer) {
        // 根据下载目录和文件名获取唯一的文件名
        final String uniqueFileName = DownloadUtils.getUniqueFileName(StorageManager.getInstance().getFolderPath(), fileName);
        final String mime = getMimeType(uniqueFileName, mimeType);
        Logger.log("DebugLog", "Download fileName : " + uniqueFileName + " Url : " + url + " mimeType = " + mime);

        // 开始下载时先保证文件夹能够被写入
        StorageManager.getInstance().ensureFolder();

        // 获取下载请求包装类
        final DownloadRequest request = DownloadRequestFactory.get(url);

        // 下载任务的标记
        final String taskId = url + "_" + System.currentTimeMillis();

        final ProgressExtra1 extra = new ProgressExtra1(taskId);
        extra.mFolderAbsolutePath = StorageManager.getInstance().getFolderPath();
        extra.mFolderContentUri = StorageManager.getInstance().getFolderUri();
        extra.mMimeType = mime;

        // Inline jpeg, png or webp data URLs are written by WebViewMenuHandler rather than queued.
        // The callback records a finished row (fraction 1, status 5) with both sizes taken from
        // the written file's length, then scans it and posts DownloadEvent. allDownloadListener is
        // never registered for it, so it gets no progress notification.
        if (url.contains("data:image/jpeg;base64,") || url.contains("data:image/png;base64,") || url.contains("data:image/webp;base64,")) {
            final String targetPath = StorageManager.getInstance().getFolderPath() + "/" + uniqueFileName;
            WebViewMenuHandler.downloadWithCallback(url, targetPath, new Runnable() {
                @Override
                public void run() {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.url = url;
                    downloadInfo.tag = taskId;
                    downloadInfo.folder = StorageManager.getInstance().getFolderPath();
                    downloadInfo.fileName = uniqueFileName;
                    downloadInfo.filePath = targetPath;
                    File file = new File(downloadInfo.filePath);
                    downloadInfo.totalSize = file.length();
                    downloadInfo.currentSize = file.length();
                    downloadInfo.fraction = 1.0f;
                    downloadInfo.status = 5;
                    downloadInfo.date = System.currentTimeMillis();
                    downloadInfo.extra = extra;
                    getInstance().addTask(downloadInfo);

                    currentTask = downloadInfo;

                    connectMediaScanner();
                    EventBus.getDefault().post(new DownloadEvent(downloadInfo));
                }
            });
            return;
        }

        if (!TextUtils.isEmpty(userAgent)) {
            request.addHeader("User-Agent", userAgent);
        }
        // Failures while reading cookies or parsing the URL are only printed; the download still
        // starts, without the headers not yet added.
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                request.addHeader("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                request.addHeader("Referer", referer);
            } else {
                // 自动生成 Referer：如果 URL 含有 token 类字段，则用原始 URL 作为 Referer
                Uri uri = Uri.parse(url);
                if (uri.getQuery() != null) {
                    String query = uri.getQuery().toLowerCase();
                    for (String key : tokenParamKeys) {
                        if (query.contains(key)) {
                            String autoReferer = url; // 以原始 URL 作为 Referer
                            request.addHeader("Referer", autoReferer);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on the file-IO executor. The task is registered with allDownloadListener, saved and
        // started, then a delayed reload of the list is scheduled.
        BackgroundExecutor.fileIO().execute(new Runnable() {
            @Override
            public void run() {
                DownloadQueue.request(taskId, request)
                        .fileName(uniqueFileName)
                        .extra(extra)
                        .register(allDownloadListener)
                        .save()
                        .start();
                reloadDownloadData();
            }
        });
    }

    /**
     * Can return null before the application is registered; loadDownloads checks for that.
     */
    public Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    /**
     * Builds a group-summary builder on the same channel and group as the per-task notifications.
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = NotificationBuilderFactory.with(context)
                .channelId("DownloadNotificationId")
                .channelName("DownloadNotificationName")
                .getBuilder();
        builder.setSmallIcon(getInstance().getNotificationType())
                .setGroup("theme_download_group")
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setForegroundServiceBehavior(1);
        return builder;
    }

    public String getMimeType(String fileName, String url) {
        return DownloadUtils.resolveMimeType(url, fileName);
    }

    public int getNotificationType() {
        return notificationType;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Lazily installs a factory whose three intents are all null, so notifications built before
     * setPendingIntentFactory carry no click intents.
     */
    public PendingIntentFactory getPendingIntentFactory() {
        if (pendingIntentFactory == null) {
            pendingIntentFactory = new PendingIntentFactory() {
                @Override
                public PendingIntent getOpenIntent(String taskUId) {
                    return null;
                }

                @Override
                public PendingIntent getCancelIntent(String taskUId) {
                    return null;
                }

                @Override
                public PendingIntent getContentIntent(String taskUId) {
                    return null;
                }
            };
        }
        return pendingIntentFactory;
    }

    public NotificationClickHandler getClickHandler() {
        return clickHandler;
    }

    /**
     * On the background executor it initialises the request factory, creates the queue, loads
     * every row oldest first and restores them into the queue. Only tasks not yet at status 5 get
     * allDownloadListener, so restored unfinished downloads report progress again.
     */
    public void loadDownloads() {
        BackgroundExecutor.background().execute(new Runnable() {
            @Override
            public void run() {
                Application context = ActivityLifecycleMonitor.getInstance().getApplication();
                if (context != null) {
                    DownloadRequestFactory.getInstance().init(context);
                    DownloadQueue.getInstance();
                    downloadTasks = DownloadDao.queryAll();

                    List<DownloadTask> downloadInfos = DownloadQueue.restoreAll(downloadTasks);
                    if (CollectionUtils.size(downloadInfos) > 0) {
                        for (DownloadTask downloadInfo : downloadInfos) {
                            if (downloadInfo.progress.status != 5) {
                                downloadInfo.register(allDownloadListener);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The list and the queue change only after a successful insert. The list add is skipped if
     * loadDownloads has not filled it yet.
     */
    public void addTask(DownloadInfo downloadInfo) {
        if (DownloadDao.insert(downloadInfo)) {
            if (downloadTasks != null) {
                downloadTasks.add(downloadInfo);
            }
            // 在成功添加到数据库之后
            DownloadQueue.restore(downloadInfo);
        }
    }

    /**
     * Matches uid against each row's url, not its tag, and returns the first hit. It returns null
     * on an empty or unloaded list.
     */
    public DownloadInfo findTask(String uid) {
        if (downloadTasks == null || downloadTasks.size() == 0) return null;
        for (DownloadInfo task : downloadTasks) {
            if (task.url.equals(uid)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Scheduled under the key "reloadDownloadData" with a 500 ms delay. The replacement query then
     * runs on the file-IO executor.
     */
    public void reloadDownloadData() {
        DelayedTasks.schedule("reloadDownloadData", new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.fileIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadTasks != null) downloadTasks.clear();
                        downloadTasks = DownloadDao.queryAll();
                    }
                });
            }
        }, 500);
    }

    /**
     * Null entries and tags the queue does not hold are skipped. One reload follows the whole
     * batch.
     */
    public void hideTasks(ArrayList<DownloadInfo> arrayList) {
        for (DownloadInfo task : arrayList) {
            if (task != null) {
                DownloadTask info = DownloadQueue.getInstance().getTask(task.tag);
                if (info != null) {
                    info.remove(true);
                }
            }
        }
        reloadDownloadData();
    }

    public void hideTask(DownloadInfo task) {
        if (task != null) {
            DownloadTask info = DownloadQueue.getInstance().getTask(task.tag);
            if (info != null) {
                info.remove(true);
            }
        }
        reloadDownloadData();
    }

    /**
     * Empties the queue and the cached list, with no reload scheduled.
     */
    public void clearTasks() {
        DownloadQueue.getInstance().removeAll(true);
        if (downloadTasks != null) downloadTasks.clear();
    }

    /**
     * Supplies three intents per task tag: open for the resume button of a paused task, cancel for
     * the pause button otherwise, and content for a tap on the notification.
     */
    public interface PendingIntentFactory {
        PendingIntent getOpenIntent(String uid);

        PendingIntent getCancelIntent(String uid);

        PendingIntent getContentIntent(String uid);
    }
}
