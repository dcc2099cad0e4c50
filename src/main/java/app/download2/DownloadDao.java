/*
 * Static data access for download rows in DownloadDatabase. The queries split rows on the status
 * value 5, which queryFinished selects and DownloadManager sets on a completed inline-image save,
 * and they order rows by date or by a column the caller names. Rows are inserted whole and updated
 * by their tag. isFileExists and rename choose between plain java.io.File access and
 * StorageDocument lookups, depending on the AppSettings app-storage flag and the direct-access
 * check. A successful rename rewrites the task's fileName and filePath, saves the row, and copies
 * both into the DownloadQueue task with the same tag.
 */
package app.download2;

import app.cache.DownloadDatabase;
import app.queue.DownloadQueue;
import app.task.DownloadTask;

import media.ArchiveFile;
import app.documents.StorageDocument;
import model.DownloadInfo;
import com.prisario.browser.util.AppSettings;
import app.storage.FileInfoUtil;

import java.io.File;
import java.util.List;

public class DownloadDao {

    /**
     * Oldest first, because it delegates with ascending true.
     */
    public static List<DownloadInfo> queryAll() {
        return queryByDate(true);
    }

    public static List<DownloadInfo> queryByDate(boolean isAsc) {
        // 按照日期进行排序
        String orderBy = isAsc ? " ASC" : " DESC";
        // Every other argument is null, so no selection applies and rows of every status come
        // back.
        return DownloadDatabase.getInstance().query(null, null, null, null, null, "date" + orderBy, null);
    }

    public static List<DownloadInfo> queryUnfinished(boolean isAsc) {
        String orderBy = isAsc ? " ASC" : " DESC";
        // The "?" is bound to the first entry of selectionArgs, so this keeps every row whose
        // status is anything but 5.
        String selection = "status not in(?)";
        String[] selectionArgs = new String[]{"5"};
        return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, "date" + orderBy, null);
    }

    public static List<DownloadInfo> queryUnfinishedSorted(boolean isAscending, String mEditSort) {
        String orderBy = isAscending ? " ASC" : " DESC";
        // For "fileName" the clause sorts on the lowercased name first, with the raw name as
        // tiebreaker. For example, false gives "LOWER(fileName), fileName DESC".
        if ("fileName".equals(mEditSort)) {
            String selection = "status not in(?)";
            String[] selectionArgs = new String[]{"5"};
            return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, "LOWER(" + mEditSort + ")" + ", " + mEditSort + orderBy, null);
        } else {
            String selection = "status not in(?)";
            String[] selectionArgs = new String[]{"5"};
            // Any other value is used as the column name unchanged, e.g. "totalSize" with false
            // gives "totalSize DESC".
            return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, mEditSort + orderBy, null);
        }
    }

    public static List<DownloadInfo> queryFinished(boolean isAscending) {
        String orderBy = isAscending ? " ASC" : " DESC";
        // The exact complement of the queryUnfinished selection: only rows whose status equals 5.
        String selection = "status=?";
        String[] selectionArgs = new String[]{"5"};
        return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, "date" + orderBy, null);
    }

    public static List<DownloadInfo> queryFinishedSorted(boolean isAscending, String mEditSort) {
        String orderBy = isAscending ? " ASC" : " DESC";
        if ("fileName".equals(mEditSort)) {
            String selection = "status=?";
            String[] selectionArgs = new String[]{"5"};
            return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, "LOWER(" + mEditSort + ")" + ", " + mEditSort + orderBy, null);
        } else {
            String selection = "status=?";
            String[] selectionArgs = new String[]{"5"};
            return DownloadDatabase.getInstance().query(null, selection, selectionArgs, null, null, mEditSort + orderBy, null);
        }
    }

    /**
     * DownloadManager.addTask touches its list and the queue only when this returns true.
     */
    public static boolean insert(DownloadInfo task) {
        return DownloadDatabase.getInstance().insert(task);
    }

    /**
     * A null task counts as missing. When app storage is in use, or the path is directly
     * accessible, the check is File.exists. Otherwise it is a document lookup through
     * FileInfoUtil, where a null document also counts as missing.
     */
    public static boolean isFileExists(DownloadInfo task) {
        if (task == null) {
            return false;
        }

        if (AppSettings.getInstance().useAppStorage()) {
            final File downloadedFile = new File(task.filePath);
            return downloadedFile.exists();
        } else {
            final File downloadedFile = new File(task.filePath);
            if (AppSettings.getInstance().isDirectlyAccessible(task.filePath)) {
                return downloadedFile.exists();
            } else {
                final StorageDocument documentFile = FileInfoUtil.findDocument(downloadedFile, task);
                return (documentFile != null && documentFile.exists());
            }
        }
    }

    /**
     * // 0  -- 文件名未改变
     * // 1  -- 成功
     * // -1 -- 文件名重复
     * // -2 -- 重命名失败
     *
     * @return int
     */
    public static int rename(DownloadInfo task, String newArchiveName) {
        //如果新名字与原名字相同，文件名未作改动，所以无需重命名
        if (task.fileName != null && task.fileName.equals(newArchiveName)) return 0;

        // In every branch updateTaskFileName runs only after the file rename succeeds. When the result
        // is -2 or the method falls through, task and row keep the old name.
        if (AppSettings.getInstance().useAppStorage()) {
            // In app storage the name collision is checked with a plain File inside task.folder.
            // Any nonzero result from ArchiveFile.rename counts as success. A thrown exception is
            // swallowed and ends at -2.
            final ArchiveFile archiveFile = new ArchiveFile(task.filePath);
            final File newArchiveFile = new File(task.folder, newArchiveName);
            //修改文件名
            if (newArchiveFile.exists()) {
                return -1;
            } else {
                try {
                    if (archiveFile.rename(newArchiveName) != 0) {
                        // 修改数据库
                        updateTaskFileName(task, newArchiveName);
                        return 1;
                    }
                } catch (Exception ignored) {
                }
                return -2;
            }
        } else {
            final File downloadedFile = new File(task.filePath);
            final File newArchiveFile = new File(task.folder, newArchiveName);
            //修改文件名
            if (AppSettings.getInstance().isDirectlyAccessible(task.filePath)) {
                if (newArchiveFile.exists()) {
                    return -1;
                } else {
                    boolean result;
                    try {
                        // A false result skips the update and falls through to the -2 at the end
                        // of this branch.
                        result = downloadedFile.renameTo(newArchiveFile);
                        // 修改数据库
                        if (result) updateTaskFileName(task, newArchiveName);
                    } catch (Exception e) {
                        return -2;
                    }

                    if (result) {
                        return 1;
                    }
                }
            } else {
                // When the path is not directly accessible, the collision check goes through a
                // document lookup. A null document or one that does not exist counts as a free
                // name.
                final StorageDocument termFile = FileInfoUtil.findDocument(newArchiveFile, task);
                if (termFile != null && termFile.exists()) {
                    return -1;
                } else {
                    // If getDocument yields null, the renameTo call below throws inside the try,
                    // and the method ends at -2.
                    final StorageDocument targetFile = FileInfoUtil.getDocument(downloadedFile, false, task);
                    try {
                        if (targetFile.renameTo(newArchiveName)) {
                            //更新下载文件属性列表
                            updateTaskFileName(task, newArchiveName);
                            return 1;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            return -2;
        }
    }

    /**
     * The row is matched only by tag, so task.tag must be set. Every other column is written from
     * the task.
     */
    public static boolean update(DownloadInfo task) {
        String[] whereArgs = new String[]{task.tag};
        return DownloadDatabase.getInstance().update(task, "tag=?", whereArgs);
    }

    /**
     * Assumes task.filePath and task.fileName are both non-null. When the rename is saved, this
     * keeps the queue's copy in step with the task.
     */
    private static void updateTaskFileName(DownloadInfo task, String newArchiveName) {
        // 替换完整路径中的文件名
        int index = task.filePath.lastIndexOf(task.fileName);
        if (index != -1) {
            // If the old name is not found in the path, the path stays as it is, but fileName
            // still changes below.
            task.filePath = task.filePath.substring(0, index) + newArchiveName;
        }

        //替代下载文件属性列表中的文件名
        task.fileName = newArchiveName;
        update(task);
        // The queue's copy of the row is what a later delete uses: keep it on the new name.
        DownloadTask queued = DownloadQueue.getInstance().getTask(task.tag);
        if (queued != null) {
            queued.progress.fileName = task.fileName;
            queued.progress.filePath = task.filePath;
        }
    }

}
