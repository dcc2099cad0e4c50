/*
 * Sorts downloads into coarse categories and shows their icons. The MIME type comes from the
 * download's ProgressExtra1 when there is one, and DownloadUtils resolves it against the file
 * name. categorizeMimeType then reduces it to audio, image, text, video, the APK type string, pdf
 * or other. loadFileThumbnail loads image and video previews through Glide and falls back to a
 * static icon for each type.
 */
package app.browser2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lzy.okserver.model.ProgressExtra1;

import app.files.DownloadUtils;

import java.util.Locale;

import org.easyweb.browser.R;

public class MimeTypeUtils {

    public static String getMimeCategory(String currentDownloadUrl, String suggestFile) {
        String mime = guessMimeType(currentDownloadUrl, suggestFile);
        return categorizeMimeType(mime);
    }

    /**
     * A download without a ProgressExtra1 is still categorised from its file name, with a null
     * MIME type passed to the resolver.
     */
    public static String getFileCategory(model.DownloadInfo viewInfo) {
        if (viewInfo == null) {
            return "other";
        }
        String mimeType = viewInfo.extra instanceof ProgressExtra1 ?
                ((ProgressExtra1)viewInfo.extra).mMimeType : null;
        return getMimeCategory(mimeType, viewInfo.fileName);
    }

    /**
     * The checks run in order, so the first match wins. Examples: "video/mp4" gives "video",
     * "application/pdf" gives "pdf", and an empty or null string gives "other".
     */
    private static String categorizeMimeType(String mime) {
        if (!TextUtils.isEmpty(mime)) {
            if (mime.startsWith("audio")) {
                return "audio";
            } else if (mime.startsWith("image")) {
                return "image";
            } else if (ThemeDrawables.isTextMime(mime)) {
                return "text";
            } else if (mime.startsWith("video")) {
                return "video";
            } else if (mime.equals("application/vnd.android.package-archive")) {
                return "application/vnd.android.package-archive";
            } else {
                return mime.contains("pdf") ? "pdf" : "other";
            }
        } else {
            return "other";
        }
    }

    public static String capitalizeFirst(String str) {
        return TextUtils.isEmpty(str) ? "" : str.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    public static String guessMimeType(String mimeType, String filePath) {
        // 使用 DownloadUtils 解析 MIME 类型
        return DownloadUtils.resolveMimeType(mimeType, filePath);
    }

    public static String getMimeType(model.DownloadInfo itemInfo) {
        String mimeType = "*/*";
        if (itemInfo == null) {
            return "*/*";
        } else {
            if (itemInfo.extra instanceof ProgressExtra1) {
                mimeType = ((ProgressExtra1)itemInfo.extra).mMimeType;
            }

            return guessMimeType(mimeType, itemInfo.fileName);
        }
    }

    /**
     * mMimeType must be non-null because it is read with startsWith. The activity checks stop
     * Glide from starting a load for a finishing or destroyed activity, which Glide rejects.
     */
    public static void loadFileThumbnail(Activity activity, ImageView mFileIconView, String mMimeType, String filepath) {
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed())
        {
            if (mMimeType.startsWith("video")) {
                // RESOURCE caches only the decoded, resized result on disk. The placeholder and
                // the error drawable both show the generic video icon.
                com.bumptech.glide.Glide.with(activity).load(filepath).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).centerInside()
                        .placeholder(R.drawable.file_video_new)
                        .error(R.drawable.file_video_new)
                        .into(mFileIconView);
            } else if (mMimeType.startsWith("image")) {

                com.bumptech.glide.Glide.with(activity)
                        .load(filepath)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                        .centerInside()
                        .placeholder(R.drawable.file_image_new)
                        .error(R.drawable.file_image_new)
                        .into(mFileIconView);

            } else {
                mFileIconView.setImageResource(ThemeDrawables.getFileIcon(mMimeType));
            }
        }
    }
}
