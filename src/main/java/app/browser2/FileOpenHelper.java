/*
 * Opens a finished download in an external app and records that it was opened. tryOpenFile first
 * tries an intent typed with the MIME type from MimeTypeUtils, then falls back to an untyped
 * intent. After a successful start it sets isOpenedFile to 1 on the download's ProgressExtra1 and
 * saves the record through DownloadDao. If both attempts fail, the failure is swallowed.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lzy.okserver.model.ProgressExtra1;

import app.download2.DownloadDao;

public class FileOpenHelper {

    /**
     * 打开下载完成的文件
     * @param activity 当前活动页面
     * @param downloadInfo 下载任务信息
     */
    public static void openDownloadedFile(Activity activity, model.DownloadInfo downloadInfo) {
        if (activity != null && downloadInfo != null) {
            tryOpenFile(activity, downloadInfo);
        }
    }

    /**
     * 尝试打开文件
     * 先使用带MIME类型的Intent，失败则使用通用Intent
     */
    public static void tryOpenFile(Context context, model.DownloadInfo downloadInfo) {
        try {
            // 首先尝试使用MIME类型打开文件
            Intent openFileType = BrowserUtils2.createOpenFileIntentWithType(
                    context,
                    downloadInfo,
                    MimeTypeUtils.getMimeType(downloadInfo)
            );
            context.startActivity(openFileType);

            // 记录文件已打开状态
            if (!(downloadInfo.extra instanceof ProgressExtra1)) {
                downloadInfo.extra = new ProgressExtra1(downloadInfo.tag);
            }
            ((ProgressExtra1) downloadInfo.extra).isOpenedFile = 1;
            DownloadDao.update(downloadInfo);

        } catch (Exception openException) {
            try {
                // 如果带MIME类型的打开方式失败，尝试使用通用Intent
                Intent openFile = BrowserUtils2.createOpenFileIntent(context, downloadInfo);
                context.startActivity(openFile);

                // 记录文件已打开状态
                if (!(downloadInfo.extra instanceof ProgressExtra1)) {
                    downloadInfo.extra = new ProgressExtra1(downloadInfo.tag);
                }
                ((ProgressExtra1) downloadInfo.extra).isOpenedFile = 1;
                DownloadDao.update(downloadInfo);

            } catch (Exception ignored) {
                // 如果所有尝试都失败，静默处理
            }
        }
    }
}
