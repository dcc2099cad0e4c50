/*
 * Gathers static helpers for downloads: opening external apps through intents, choosing a MIME
 * type and file name for a downloaded resource, copying files, checking notification and storage
 * permissions, and building themed dialog configurations. MIME resolution runs normalizeMimeType
 * on the server header, then getMimeTypeFromName (system MimeTypeMap first, getFallbackMimeType
 * second), and lets isGenericMime and isMismatchedMime decide whether the header or the extension
 * wins. The copy helpers write into a ".tmp" sibling of the destination and then rename it over
 * the destination. When AppSettings reports scoped storage on API 30+, copyFile writes through
 * ArchiveFile media-store entries whose relative path comes from getParentDir. Theme-dependent
 * values are read from ThemeManager on every call, so nothing is cached in this class.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.ijoysoftlib.base.BaseActivity;

import app.utils.ActivityLifecycleMonitor;
import app.utils.CollectionUtils;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.Logger;
import app.utils.ThemeStates;
import app.webview.DrawableIds;
import app.webview.LayoutIds;
import storage.StorageManager;
import media.ArchiveFile;
import dialog.ActivityBase;
import dialog.ConfirmDialog;
import com.prisario.browser.util.AppSettings;
import s9.PermissionUtils;
import theme.ThemeManager;
import ui.CustomDialog;
import download.DownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadUtils {

    /**
     * Sends a VIEW intent for the URL, limited to the given package. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it. Returns false and logs when no such activity exists or any
     * other exception is thrown.
     */
    public static boolean launchApp(Context context, String packageName, String url)  {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("DebugLog", "跳转应用失败");
            Logger.error("DebugLog", e);
            return false;
        }
    }

    public static boolean openDial(Context context, String dial) {
        try {
            // ACTION_DIAL opens the dialer with the parsed URI filled in but does not place the
            // call. Failures are logged only when Logger.enabled is set, and the method then falls
            // through to return false.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(dial));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openDial error--->" + dial + "\n" + e.getMessage());
            }
        }

        return false;
    }

    public static boolean sendEmail(Context context, String email) {
        try {
            // MailTo.parse throws when the string is not a mailto URI; the catch below turns that
            // into a false result. The message/rfc822 type asks the system for apps that handle
            // email messages.
            final MailTo mailTo = MailTo.parse(email);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            intent.setType("message/rfc822");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openEmail error--->" + email + "\n" + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Unlike the other launchers, this one reports nothing to the caller; a failed start is only
     * logged.
     */
    public static void openUri(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openIntent error--->" + uri + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Returns the parent directory of filePath relative to its storage root, for use as a
     * MediaStore RELATIVE_PATH. Example: with an internal root of "/storage/emulated/0",
     * "/storage/emulated/0/Download/a.mp4" is reduced to "Download/a.mp4", whose parent is
     * "Download". An empty path yields the standard Downloads directory name. A file directly
     * under the root has no parent, so null is returned. A path not under the chosen root is left
     * unchanged by replace, so its absolute parent comes back.
     */
    public static String getParentDir(String filePath) {
        String relativePath;
        if (TextUtils.isEmpty(filePath)) {
            return Environment.DIRECTORY_DOWNLOADS;
        }
        // AppSettings decides which root is stripped; the trailing separator is removed with it so
        // that the result is relative.
        if (AppSettings.getInstance().isExternalPath(filePath)) {
            relativePath = filePath.replace(StorageManager.getInstance().getExternalRoot() + File.separator, "");
        } else {
            relativePath = filePath.replace(StorageManager.getInstance().getInternalRoot() + File.separator, "");
        }
        final File file = new File(relativePath);
        return file.getParent();
    }

    /**
     * Does nothing when the permission is already held. The request is made only on API 33+,
     * matching checkNotificationPermission, which reports true on older versions.
     * ignoreNextAppOpen(true) is called only when the activity is a BaseActivity; other activities
     * just receive the permission request.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (checkNotificationPermission(activity)) {
            return;
        }
        if (Build.VERSION.SDK_INT > 32) {
            activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 31226);
            if (activity instanceof BaseActivity) {
                BaseActivity activity1 = (BaseActivity) activity;
                activity1.ignoreNextAppOpen(true);
            }
        }
    }

    public static String resolveMimeType(String strHeaderMime, String fileName) {
        String headerMime = normalizeMimeType(strHeaderMime);
        String finalFileName = getMimeTypeFromName(fileName);
        if (isGenericMime(headerMime)) {
            if (TextUtils.isEmpty(finalFileName)) {
                if (TextUtils.isEmpty(headerMime)) {
                    headerMime = "*/*";
                } else {
                    // With no extension type, a generic header is still returned without any
                    // parameters, keeping its original case.
                    headerMime = headerMime.split(";")[0].trim();
                }
            } else {
                headerMime = finalFileName;
            }
        } else if (isMismatchedMime(headerMime, finalFileName)) {
            headerMime = finalFileName;
        }
        return headerMime;
    }

    /**
     * Returns null when there is no dot, when the dot is the first character (".profile") or when
     * it is the last character ("file."). The extension is lowercased, so "Movie.MKV" looks up
     * "mkv". A system match has its parameters removed; otherwise the fixed fallback table is
     * consulted.
     */
    private static String getMimeTypeFromName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        final int index = fileName.lastIndexOf('.');
        if (index <= 0 || index >= fileName.length() - 1) {
            return null;
        }
        final String extension = fileName.substring(index + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(type)) {
            return type.split(";")[0].trim();
        }
        return getFallbackMimeType(extension);
    }

    private static boolean isMismatchedMime(String headerMime, String fileMime) {
        if (TextUtils.isEmpty(headerMime) || TextUtils.isEmpty(fileMime)) {
            return false;
        }
        headerMime = headerMime.split(";")[0].trim().toLowerCase();
        if (!headerMime.startsWith("application/")) {
            return false;
        }
        if ("application/vnd.android.package-archive".equals(headerMime) || "application/pdf".equals(headerMime)
            || headerMime.contains("json") || headerMime.contains("xml")
            || headerMime.contains("zip") || headerMime.contains("msword")
            || headerMime.contains("openxmlformats") || headerMime.contains("spreadsheet")
            || headerMime.contains("presentation")) {
            return false;
        }
        return fileMime.startsWith("video/")
            || fileMime.startsWith("audio/")
            || fileMime.startsWith("image/")
            || fileMime.startsWith("text/");
    }

    /**
     * Sorts the list in place, highest priority first. A list whose size is zero or less is
     * returned untouched. Collections.sort is stable, so items with equal priority keep their
     * relative order.
     */
    public static void sortByDescending(List<DownloadItem> list) {
        if (CollectionUtils.size(list) <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<DownloadItem>() {

            @Override
            public int compare(DownloadItem o1, DownloadItem o2) {
                return o2.getPriority() - o1.getPriority();
            }

        });
    }

    /**
     * Copies src into dest by way of a "<dest>.tmp" file that is renamed to the destination name
     * at the end. A missing source returns false before anything is created. Any exception is
     * logged and also yields false.
     */
    public static boolean copyFile(File src, File dest) {
        try {
            if (!src.exists()) {
                return false;
            }
            // The media-store path is used only on API 30+ when AppSettings reports scoped
            // storage; every other case goes to the plain File path below.
            if (Build.VERSION.SDK_INT >= 30) {
                if (AppSettings.getInstance().isScopedStorage()) {
                    // An existing destination that cannot be written is left alone and the copy is
                    // abandoned.
                    if (dest.exists() && !dest.canWrite()) {
                        Logger.info("DebugLog", "拷贝时目标文件存在，且没有写入权限，故取消拷贝");
                        return false;
                    }
                    final ArchiveFile tempFile = new ArchiveFile(dest.getPath() + ".tmp");
                    final ArchiveFile destFile = new ArchiveFile(dest.getPath());
                    // A ".tmp" entry left by an earlier attempt is reused without a new insert.
                    // Otherwise one is registered with the parent directory from getParentDir and
                    // a display name such as "video.mp4.tmp".
                    if (!tempFile.getFile().exists()) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getParentDir(tempFile.getFile().getPath()));
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, tempFile.getFile().getName());
                        // An empty string returned by insert is treated as a failed registration.
                        if (TextUtils.isEmpty(tempFile.insert(contentValues))) {
                            return false;
                        }
                    }
                    InputStream in = new FileInputStream(src);
                    OutputStream out = tempFile.openOutputStream();
                    // The copy uses a 1024-byte buffer, and only the bytes actually read are
                    // written, so the final partial chunk is written exactly.
                    byte[] buffer = new byte[1024];
                    int readCount;
                    while (true) {
                        readCount = in.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        out.write(buffer, 0, readCount);
                    }
                    in.close();
                    out.close();
                    // The old destination is removed before the temp entry is renamed to the
                    // destination's name.
                    if (destFile.getFile().exists()) {
                        destFile.delete();
                    }
                    // rename reports a count; a non-zero value is taken as success.
                    return tempFile.rename(destFile.getFile().getName()) != 0;
                }
            }
            // For the plain File path, missing parent directories are created first; if the parent
            // cannot be found or created, or the temp file cannot be created, the method returns
            // false before any data is copied.
            File tempFile = new File(dest.getPath() + ".tmp");
            if (!tempFile.exists()) {
                final File parentFile = tempFile.getParentFile();
                if (parentFile == null) {
                    return false;
                }
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        return false;
                    }
                }
                if (!tempFile.createNewFile()) {
                    return false;
                }
            }
            InputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int readCount;
            while (true) {
                readCount = in.read(buffer);
                if (readCount == -1) {
                    break;
                }
                out.write(buffer, 0, readCount);
            }
            in.close();
            out.close();
            // An empty destination is created when it is missing, and success is whatever
            // File.renameTo reports.
            if (!dest.exists()) {
                if (!dest.createNewFile()) {
                    return false;
                }
            }
            return tempFile.renameTo(dest);
        } catch (Exception e) {
            Logger.error("DebugLog", "Copying the file error.");
            if (Logger.enabled) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean copyFileByPath(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /**
     * Streams the ArchiveFile's content into tempFile, then renames tempFile over dest in the same
     * way copyFile does. IO errors propagate to the caller. Returns false only when a missing dest
     * cannot be created; otherwise it returns the renameTo result.
     */
    public static boolean copyStreamToFile(ArchiveFile from, File tempFile, File dest) throws IOException {
        InputStream in = from.openInputStream();
        FileOutputStream out = new FileOutputStream(tempFile);
        byte[] buffer = new byte[1024];
        int readCount;
        while (true) {
            readCount = in.read(buffer);
            if (readCount == -1) {
                break;
            }
            out.write(buffer, 0, readCount);
        }
        in.close();
        out.close();
        if (!dest.exists()) {
            if (!dest.createNewFile()) {
                return false;
            }
        }
        return tempFile.renameTo(dest);
    }

    /**
     * Without scoped storage this is plain copyFile. With scoped storage on API 30+, it prepares
     * the ".tmp" file and reads the source through the media store via copyStreamToFile. With
     * scoped storage below API 30, it returns false without copying.
     */
    public static boolean backupFile(File src, File dest) {
        if (AppSettings.getInstance().isScopedStorage()) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (!src.exists()) {
                    return false;
                }
                try {
                    final File tempFile = new File(dest.getPath() + ".tmp");
                    if (!tempFile.exists()) {
                        final File parentFile = tempFile.getParentFile();
                        if (parentFile == null) {
                            return false;
                        }
                        if (!parentFile.exists()) {
                            if (!parentFile.mkdirs()) {
                                return false;
                            }
                        }
                        if (!tempFile.createNewFile()) {
                            return false;
                        }
                    }
                    // The source is opened as an ArchiveFile so its content can be read from the
                    // media store rather than by a direct file path.
                    ArchiveFile archive = new ArchiveFile(src.getPath());
                    long mediaId = archive.getMediaId();
                    if (mediaId == -1) {
                        // Not in the media store yet: scan it first, then copy
                        archive.scan(new MediaScannerConnection.MediaScannerConnectionClient() {

                            @Override
                            public void onMediaScannerConnected() {

                            }

                            @Override
                            public void onScanCompleted(String filePath, Uri uri) {
                                try {
                                    copyStreamToFile(archive, tempFile, dest);
                                } catch (Exception e) {
                                    Logger.error("DebugLog", "恢复备份数据失败A");
                                    if (Logger.enabled) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The result here only means the scan was started. The copy runs later in
                        // onScanCompleted; its outcome is discarded and its failures are only
                        // logged.
                        return true;
                    }
                    // For an indexed source, the content URI is built from the Files collection of
                    // the file's volume with the media id appended, and the copy runs at once.
                    archive.setUri(ContentUris.withAppendedId(MediaStore.Files.getContentUri(archive.getVolumeName()), mediaId));
                    return copyStreamToFile(archive, tempFile, dest);
                } catch (Exception e) {
                    Logger.error("DebugLog", "恢复备份数据失败B");
                    if (Logger.enabled) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return copyFile(src, dest);
        }

        return false;
    }

    public static boolean fileExists(String fileDir, String fileName) {
        return new File(fileDir, fileName).exists();
    }

    /**
     * Picks the night or day icon from the current night-mode setting; the dialog builders below
     * use it.
     */
    public static int getIconRes() {
        if (ThemeManager.getInstance().loadNightMode()) {
            return DrawableIds.iconNight;
        }
        return DrawableIds.iconDay;
    }

    /**
     * Returns the state icon tinted through a ColorStateList: the accent color when focused and
     * enabled, and a night-mode-dependent color for ThemeStates.stateSet. DrawableCompat.wrap
     * makes the tint list apply on older API levels. The drawable is then set to stateSet so it
     * starts in that state. Returns null when the resource cannot be loaded.
     */
    public static Drawable createStateDrawable(Resources resources) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, DrawableIds.stateIcon, null);
        if (drawable == null) {
            return null;
        }

        final int[] stateSet = ThemeStates.stateSet;
        // ColorStateList uses the first row whose states all match, so the focused-and-enabled row
        // is checked before the stateSet row.
        final int[][] states = {
            { android.R.attr.state_focused, android.R.attr.state_enabled },
            stateSet
        };
        final int[] colors = {
            ThemeManager.getInstance().getAccentColor(),
            ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0x29000000
        };
        final ColorStateList colorStateList = new ColorStateList(states, colors);
        Drawable mutableDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(mutableDrawable, colorStateList);
        mutableDrawable.setState(stateSet);
        return mutableDrawable;
    }

    public static String[] getFileName(String url, String mime) {
        String ext = "";
        if (isVideoMime(mime)) {
            ext = ".mp4";
        } else if (isImageMime(mime)) {
            if (url.contains("data:image/webp;base64,")) {
                ext = ".webp";
            } else {
                ext = ".png";
            }
        }
        String[] result = new String[2];
        try {
            // A decoding failure is ignored, so the raw URL is parsed instead.
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {}
        String[] srcNames = url.split("\\.");
        if (srcNames.length >= 2) {
            try {
                String[] suffixNames = srcNames[srcNames.length - 1].split("([/\\-.?-_])");
                String suffixName = suffixNames.length == 0 ? srcNames[srcNames.length - 1] : suffixNames[0];
                String[] names = srcNames[srcNames.length - 2].split("([/\\-.])");
                String typeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffixName);
                Logger.info("DebugLog", "下载资源 suffix = " + suffixName + " mimeType = " + typeName);
                if (!TextUtils.isEmpty(typeName)) {
                    // A ".mp4" default requires a video type from the extension, and ".png"
                    // requires an image type. Any other default, including "" and ".webp", accepts
                    // whatever type the extension maps to.
                    if (".mp4".equals(ext) && isVideoMime(typeName)
                        || ".png".equals(ext) && isImageMime(typeName)
                        || !".mp4".equals(ext) && !".png".equals(ext)) {
                        result[0] = typeName;
                        // When the name piece splits into nothing, the current time in
                        // milliseconds becomes the base name.
                        result[1] = (names.length > 0 ? names[names.length - 1] : System.currentTimeMillis() + "") + "." + suffixName;
                        return result;
                    }
                }
            } catch (Exception e) {
                Logger.error("WebUtils", "[getFileName] e: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Fallback for every case that did not return above: the caller's MIME, and a name made of
        // the current time in milliseconds plus the default extension.
        result[0] = mime;
        result[1] = System.currentTimeMillis() + ext;
        return result;
    }

    /**
     * Prefers Context.getFilesDir. If that is null, it builds the conventional
     * /data/data/<package>/files path and creates it, returning "" when the directories cannot be
     * made.
     */
    public static String getFilesDirPath(Context context) {
        final File dir = context.getFilesDir();
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        final File file = new File("/data/data/" + context.getPackageName() + "/files");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return "";
            }
        }
        return file.getPath();
    }

    /**
     * Returns the same context it is given.
     */
    public static Context getAppContext(Context context) {
        return context;
    }
    /**
     * Appends "(n)" before the last extension, counting from 1, until no file of that name exists
     * in fileDir. Example: with "a.mp4" and "a(1).mp4" present, the result is "a(2).mp4".
     * "archive.tar.gz" becomes "archive.tar(1).gz", and a name with no dot becomes "readme(1)". A
     * free name is returned unchanged, and exceptions are swallowed, returning the last name
     * tried.
     */
    public static String getUniqueFileName(String fileDir, String fileName) {
        try {
            String baseName;
            String extension;
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                baseName = fileName.substring(0, dotIndex);
                extension = fileName.substring(dotIndex);
            } else {
                baseName = fileName;
                extension = "";
            }
            int counter = 1;
            while (fileExists(fileDir, fileName)) {
                fileName = baseName + "(" + counter + ")" + extension;
                counter++;
            }
        } catch (Exception e) {}
        return fileName;
    }

    public static String getBaseUrl(String url) {
        try {
            URI uri = URI.create(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                scheme = "http";
                if (uri.getHost() == null) {
                    uri = URI.create(scheme + "://" + url);
                }
            }
            String host = uri.getHost();
            return scheme + "://" + host;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Returns the first activity the PackageManager lists for a VIEW intent on the URL, or null
     * when pm is null or nothing matches. Which entry comes first depends on the PackageManager's
     * ordering.
     */
    public static ResolveInfo resolveViewActivity(PackageManager pm, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (pm != null) {
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            if (CollectionUtils.size(resolveInfoList) > 0) {
                return resolveInfoList.get(0);
            }
        }
        return null;
    }

    /**
     * Notification posting is a runtime permission only from API 33; on earlier versions this
     * always reports true.
     */
    public static boolean checkNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT > 32) {
            return PermissionUtils.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }

    /**
     * When both the app's target SDK and the device are at API 33 or above, the method returns
     * true without checking any permission. Otherwise the result is whether WRITE_EXTERNAL_STORAGE
     * is granted.
     */
    public static boolean hasStoragePermission(Context context) {
        if (ActivityLifecycleMonitor.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= 33
            && Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        return false;
    }

    public static boolean isAudioMime(String mime) {
        // Prefix matching, so parameters after the type still match. The ogg container types under
        // video/ and application/ also count as audio here. mime must not be null, because
        // startsWith is called on it directly.
        return mime.startsWith("audio/mp3")
            || mime.startsWith("audio/mpeg") || mime.startsWith("audio/wav")
            || mime.startsWith("audio/x-mei-aac") || mime.startsWith("application/ogg")
            || mime.startsWith("audio/ogg") || mime.startsWith("video/ogg")
            || mime.startsWith("application/vnd.americandynamic") || mime.startsWith("audio/webm");
    }

    public static boolean isDocumentMime(String mime) {
        // Prefix list of types treated as documents; text/plain is included. Like the other prefix
        // checks, a null mime would throw.
        return mime.startsWith("application/pdf")
            || mime.startsWith("application/msword")
            || mime.startsWith("application/vnd.android.package-archive")
            || mime.startsWith("application/x-bittorrent")
            || mime.startsWith("application/vnd.ms-powerpoint") || mime.startsWith("application/x-ppt")
            || mime.startsWith("application/x-msdownload")
            || mime.startsWith("application/vnd.ms-excel") || mime.startsWith("application/x-xls")
            || mime.startsWith("text/plain");
    }

    /**
     * Null or empty counts as generic. Parameters and letter case are ignored, so
     * "Application/Octet-Stream; name=x" is generic.
     */
    public static boolean isGenericMime(String mime) {
        if (TextUtils.isEmpty(mime)) {
            return true;
        }
        mime = mime.split(";")[0].trim().toLowerCase();
        return "*/*".equals(mime)
            || "application/octet-stream".equals(mime)
            || "binary/octet-stream".equals(mime)
            || "file/*".equals(mime)
            || "application/force-download".equals(mime)
            || "application/download".equals(mime);
    }

    public static boolean isImageMime(String mime) {
        // Unlike the other MIME predicates, this one accepts null and returns false for it.
        return mime != null && mime.startsWith("image/");
    }

    /**
     * Reports whether any installed activity handles the speech recognition intent, using the
     * application obtained from ActivityLifecycleMonitor.
     */
    public static boolean isSpeechRecognizerAvailable() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        PackageManager pm = ActivityLifecycleMonitor.getInstance().getApplication().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    public static boolean isVideoMime(String mime) {
        // Prefix matching means shorter entries also cover longer types; for example, "video/mpeg"
        // matches "video/mpeg4". Two realaudio types are counted as video. mime must not be null.
        return mime.startsWith("video/mp4") || mime.startsWith("video/avi") //.avi
            || mime.startsWith("application/vnd.rn-realmedia-vbr") || mime.startsWith("application/vnd.rn-realmedia") // .rmvb
            || mime.startsWith("video/x-ms-wmv") || mime.startsWith("video/x-matroska") // .mkv
            || mime.startsWith("video/quicktime") || mime.startsWith("video/3gpp") // .3gp
            || mime.startsWith("video/mpg") || mime.startsWith("video/x-mpeg") // .mpg
            || mime.startsWith("video/mpeg") || mime.startsWith("application/x\u2011pds")
            || mime.startsWith("video/mp2t") || mime.startsWith("video/x-m4v")
            || mime.startsWith("video/mpeg4") || mime.startsWith("video/x-sgi-movie")
            || mime.startsWith("audio/x-pn-realaudio") || mime.startsWith("audio/x-pn-realaudio-plugin")
            || mime.startsWith("video/x-ms-asf") || mime.startsWith("video/x-ivf")
            || mime.startsWith("video/x-mpg") || mime.startsWith("video/vnd.rn-realvideo")
            || mime.startsWith("video/x-ms-wm") || mime.startsWith("video/x-ms-wmx")
            || mime.startsWith("video/x-ms-wvx") || mime.startsWith("video/webm");
    }

    // Fallback for extensions the system MimeTypeMap does not know
    private static String getFallbackMimeType(String extension) {
        // The extension arrives already lowercased and non-empty from getMimeTypeFromName; an
        // extension not listed returns null.
        switch (extension) {
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "apk":
                return "application/vnd.android.package-archive";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "aac":
                return "audio/aac";
            case "ogg":
                return "audio/ogg";
            case "ogv":
                return "video/ogg";
            case "m4a":
                return "audio/mp4";
            case "flac":
                return "audio/flac";
            case "opus":
                return "audio/opus";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "avi":
                return "video/x-msvideo";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            case "wmv":
                return "video/x-ms-wmv";
            case "flv":
                return "video/x-flv";
            case "webm":
                return "video/webm";
            case "3gp":
                return "video/3gpp";
            case "ts":
            case "m2ts":
                return "video/mp2t";
            case "m3u8":
                return "application/vnd.apple.mpegurl";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "svg":
                return "image/svg+xml";
            case "heic":
                return "image/heic";
            case "txt":
                return "text/plain";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "pdf":
                return "application/pdf";
        }
        return null;
    }

    /**
     * Strips parameters and maps a few aliases, matched case-insensitively: "IMAGE/JPG; q=1"
     * becomes "image/jpeg". A type that is not an alias keeps its original case, so "Video/MP4;
     * codecs=x" becomes "Video/MP4". Null or empty input is returned as given.
     */
    private static String normalizeMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        String lowerMimeType = mimeType.split(";")[0].trim().toLowerCase();
        switch (lowerMimeType) {
            case "image/jpg":
                return "image/jpeg";
            case "image/x-png":
                return "image/png";
            case "application/x-matroska":
                return "video/x-matroska";
            case "application/mp4":
            case "application/x-mp4":
                return "video/mp4";
        }
        return mimeType.split(";")[0].trim();
    }
    /**
     * Builds a fresh picker dialog configuration on every call. Text sizes are converted from dp
     * to pixels for this activity. autoDismiss is false, so the dialog does not close by itself on
     * a button press. Header, body, footer and divider all take the accent color, and the icon is
     * resolved with the activity's theme.
     */
    public static CustomDialog.DialogParams buildPickerConfig(Activity activity) {
        CustomDialog.DialogParams config = CustomDialog.DialogParams.create(activity);
        config.messageColor = config.titleColor = ThemeManager.getInstance().getTitleColor();
        config.titleTextSize = DensityUtils.dp2px(activity, 18.0F);
        config.messageTextSize = DensityUtils.dp2px(activity, 14.0F);
        config.buttonTextSize = DensityUtils.dp2px(activity, 14.0F);
        config.autoDismiss = false;
        config.icon = ResourcesCompat.getDrawable(activity.getResources(), DownloadUtils.getIconRes(), activity.getTheme());
        config.headerColor = config.bodyColor = config.footerColor = config.dividerColor = ThemeManager.getInstance().getAccentColor();
        return config;
    }

    /**
     * The colors are chosen from the night-mode state at the time of the call. The pressed color
     * blends the accent color, while the normal and disabled colors both come from the same shadow
     * and level blend.
     */
    public static ConfirmDialog.DialogBuilder buildDialogConfig(Activity activity) {
        ConfirmDialog.DialogBuilder dialogBuilder = ConfirmDialog.DialogBuilder.create(activity);
        dialogBuilder.iconDrawable = ContextCompat.getDrawable(activity, DownloadUtils.getIconRes());
        dialogBuilder.cancelable = true;
        dialogBuilder.backgroundColor = ThemeManager.getInstance().loadNightMode() ? 0x99FFFFFF : 0xFFFFFFFF;
        dialogBuilder.positiveColor = dialogBuilder.negativeColor = ThemeManager.getInstance().loadNightMode() ? 0x4DFFFFFF : 0x99000000;
        dialogBuilder.titleColor = dialogBuilder.messageColor = ThemeManager.getInstance().getTitleColor();
        dialogBuilder.layoutId = LayoutIds.confirmDialogLayout;
        int levelMax = ThemeManager.getInstance().loadNightMode() ? 0x33FFFFFF : 0x26000000;
        int shadowColor = ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0xFFF0F0F0;
        dialogBuilder.pressedColor = ColorUtils.blend(ThemeManager.getInstance().getAccentColor(), 0x33FFFFFF, 1000.0f);
        dialogBuilder.normalColor = ColorUtils.blend(shadowColor, levelMax, 1000.0f);
        dialogBuilder.disabledColor = ColorUtils.blend(shadowColor, levelMax, 1000.0f);
        dialogBuilder.dimAmount = 0.5F;
        return dialogBuilder;
    }

    /**
     * Same theme scheme as buildDialogConfig, for the activity-based dialog layout, with a single
     * button color and no disabled color.
     */
    public static ActivityBase.DialogBuilder buildSheetConfig(Activity activity) {
        ActivityBase.DialogBuilder config = ActivityBase.DialogBuilder.create(activity, null);
        config.iconDrawable = ResourcesCompat.getDrawable(activity.getResources(), DownloadUtils.getIconRes(), activity.getTheme());
        config.cancelable = true;
        config.titleColor = ThemeManager.getInstance().getTitleColor();
        config.messageColor = ThemeManager.getInstance().getTitleColor();
        config.accentColor = ThemeManager.getInstance().getAccentColor();
        config.layoutId = LayoutIds.activityDialogLayout;
        config.backgroundColor = ThemeManager.getInstance().loadNightMode() ? 0x99FFFFFF : 0xFFFFFFFF;
        config.buttonColor = ThemeManager.getInstance().loadNightMode() ? 0x4DFFFFFF : 0x99000000;
        int levelMax = ThemeManager.getInstance().loadNightMode() ? 0x33FFFFFF : 0x26000000;
        int shadowColor = ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0xFFF0F0F0;
        config.pressedColor = ColorUtils.blend(ThemeManager.getInstance().getAccentColor(), 0x33FFFFFF, 1000.0f);
        config.normalColor = ColorUtils.blend(shadowColor, levelMax, 1000.0f);
        config.dimAmount = 0.5F;
        return config;
    }

}
