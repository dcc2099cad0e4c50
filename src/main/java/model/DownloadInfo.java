/*
 * Plain serializable record of one download entry, with no methods; the list reads and writes its
 * public fields directly. Some fields come in pairs with the same meaning (tag and key, folder and
 * folderPath, fraction and progress), each filled by a different kind of entry as its field
 * comment says.
 */
package model;

import java.io.Serializable;

/**
 * One download as the download list shows and stores it. The fields mirror OkGo's
 * {@code Progress} (tag, url, folder, filePath, fileName, fraction, sizes, speed, status, date,
 * extra), plus the list's own category, key and finish time.
 * <p>
 * status: 0 none, 1 waiting, 2 loading, 3 paused, 4 error, 5 finished.
 */
public class DownloadInfo implements Serializable {
    /**
     * Fixed serial version, so entries written earlier still read back as long as the
     * non-transient fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    /** Task id. */
    public String tag;
    /** Key of an entry added without a running task (same role as tag). */
    public String key;
    public String url;
    /** Folder the file is saved in. */
    public String folder;
    /** Folder the file is saved in, as set for screenshots. */
    public String folderPath;
    /**
     * Full path of the saved file, kept beside the folder and the bare file name.
     */
    public String filePath;
    public String fileName;
    /** Part done, 0 to 1. */
    public float fraction;
    /** Part done, 0 to 1, as set by entries added complete. */
    public float progress;
    public long totalSize;
    public long currentSize;
    /** Bytes per second. */
    public long speed;
    /**
     * One of the status codes 0 to 5 listed in the class comment.
     */
    public int status;
    /** File kind used to group the list. */
    public int category;
    /** Time the download was added, in milliseconds. */
    public long date;
    /** Time the download finished, in milliseconds. */
    public long finishTime;
    /** Extra data kept with the task, a {@link com.lzy.okserver.model.ProgressExtra1}. */
    public Serializable extra;
    /** Rank of the file kind when the download list sorts by type (1 image ... 7 other); not stored. */
    public transient int typeOrder;
}
