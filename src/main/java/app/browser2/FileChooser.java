/*
 * Connects a WebView's file-chooser requests to Android camera, photo-picker and document-picker
 * activities, and hands the chosen content URIs back to the page. onShowFileChooser stores the
 * page's callback and reduces the accept list to a small set of MIME types. It then either asks
 * for camera permission and launches a capture, or opens an image picker or a document picker.
 * Each launch uses one of three request codes, and the host activity must pass its results to
 * onActivityResult, which answers the stored callback and then clears it. The pending callbacks
 * and the capture file's URI and path are shared state across calls, and every completion path
 * resets that state so the next request starts empty.
 */
package app.browser2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.hjq.permissions.permission.base.IPermission;

import a4.PermissionInterceptor;

import com.hjq.permissions.XXPermissions;

import com.hjq.permissions.permission.PermissionLists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.easyweb.browser.R;

public class FileChooser {
    private final Activity activity;
    /**
     * Any activity result carrying one of these three codes is consumed by onActivityResult, so
     * the host must not reuse these values for its own requests.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 22466;
    private static final int PICK_IMAGE_REQUEST_CODE = 22465;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 22464;
    /**
     * The page's pending multi-URI callback. Each path that answers it also nulls it, so a later
     * result cannot be delivered to it a second time.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * hasEnoughMemory compares available memory against this value; below 1 GiB the camera is
     * skipped and a picker is used instead.
     */
    private static final long LOW_MEMORY_THRESHOLD = 1024L * 1024 * 1024; // 1GB

    /**
     * Content URI of the capture file passed to the camera app as EXTRA_OUTPUT. launchCamera sets
     * it together with cameraPath, and both are null when no output file was prepared.
     */
    private Uri cameraUri;
    /**
     * Absolute path of the same file, used for the existence check, the media scan broadcast and
     * deletion.
     */
    private String cameraPath;

    /**
     * Single-URI callback; it is consulted only when filePathCallback is null.
     */
    private ValueCallback<Uri> uriCallback;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only forgets the capture file and does not delete it; deleteCameraFile removes the file
     * itself.
     */
    private void resetPending() {
        cameraUri = null;
        cameraPath = null;
    }

    /**
     * 创建相机拍摄的临时文件
     */
    private File createImageFile() throws IOException {
        // 生成一个唯一的文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // createTempFile appends a generated unique part and the ".jpg" suffix after this
        // underscore-terminated prefix.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // 获取应用的外部存储目录，尝试外部目录，再回退到缓存目录或内部目录
        File storageDir = getExternalFilesDirSafe();

        // 确保存储目录存在
        if (storageDir != null && !storageDir.exists()) {
            // The result of mkdirs is ignored; if the directory still does not exist,
            // createTempFile throws an IOException, which launchCamera catches.
            storageDir.mkdirs();
        }

        // A null directory is turned into an IOException so the caller handles it the same way as
        // any other creation failure.
        if (storageDir == null) {
            throw new IOException("No storage directory available");
        }

        // 创建实际的临时文件
        return File.createTempFile(
                imageFileName,  /* 前缀 */
                ".jpg",         /* 后缀 */
                storageDir      /* 目录 */
        );
    }

    /**
     * 删除相机创建的临时文件
     */
    private void deleteCameraFile() {
        // The fields are left as they are; callers clear them afterwards through resetPending or
        // cancelCallbacks.
        if (cameraPath != null) {
            try {
                File photoFile = new File(cameraPath);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 处理拍照结果
     */
    private void handleCaptureResult(Intent data) {
        Uri[] results = null;

        if (filePathCallback != null) {
            // Case 1: photo written to the file passed via MediaStore.EXTRA_OUTPUT
            if (cameraUri != null && cameraPath != null && new File(cameraPath).exists()) {
                results = new Uri[]{cameraUri};
                scanFile();
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // Some devices return Bitmap in extras
                File saved = saveBitmapToFile((Bitmap) data.getExtras().get("data"));
                if (saved != null) {
                    Uri contentUri = getUriForFile(saved);
                    if (contentUri != null) {
                        results = new Uri[]{contentUri};
                    }
                }
            }

            // The page always receives a non-null array; an empty one means nothing was picked.
            if (results == null) results = new Uri[]{};

            // Exceptions thrown by the page's callback are swallowed, so the callback is still
            // cleared afterwards.
            try {
                filePathCallback.onReceiveValue(results);
            } catch (Exception e) {
            }
            filePathCallback = null;
        } else if (uriCallback != null) {
            Uri result = null;
            // Case 2: WebView expects a Uri callback
            if (cameraUri != null && cameraPath != null && new File(cameraPath).exists()) {
                result = cameraUri;
                scanFile();
            } else if (data != null) {
                result = data.getData();
            }

            try {
                uriCallback.onReceiveValue(result);
            } catch (Exception e) {
            }
            uriCallback = null;
        }

        // The capture file is kept, because its URI has been handed to the page.
        resetPending();
    }

    /**
     * 取消所有回调
     */
    private void cancelCallbacks() {
        // Array callbacks get an empty array and single-URI callbacks get null. Because of the
        // else-if, only one of them is answered per call.
        if (filePathCallback != null) {
            try {
                filePathCallback.onReceiveValue(new Uri[]{});
            } catch (Exception e) {
            }
            filePathCallback = null;
        } else if (uriCallback != null) {
            try {
                uriCallback.onReceiveValue(null);
            } catch (Exception e) {
            }
            uriCallback = null;
        }

        resetPending();
    }

    /**
     * Handles results from both the image pickers and the document picker. Multiple selections
     * come through parseResultUris, which reads ClipData.
     */
    private void handleFileResult(Intent data) {
        if (filePathCallback != null) {
            Uri[] results = parseResultUris(data);
            if (results == null) results = new Uri[]{};
            try { filePathCallback.onReceiveValue(results); } catch (Exception ignored) { }
            filePathCallback = null;
        } else if (uriCallback != null) {
            // A null result intent gives the single-URI callback a null value.
            Uri single = data == null ? null : data.getData();
            try { uriCallback.onReceiveValue(single); } catch (Exception ignored) { }
            uriCallback = null;
        }
        resetPending();
    }

    /**
     * 扫描文件，以便相册应用可以识别
     */
    private void scanFile() {
        if (cameraPath != null) {
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(cameraPath);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
            }
        }
    }


    /**
     * 根据文件扩展名获取MIME类型
     */
    private String mimeFromExtension(String ext) {
        if (TextUtils.isEmpty(ext)) return null;
        if (!ext.startsWith(".")) ext = "." + ext;
        String lower = ext.toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower.substring(1));
        if (mime != null) {
            if (mime.startsWith("video/")) return "video/*";
            if (mime.startsWith("audio/")) return "audio/*";
            if (mime.startsWith("image/")) return "image/*";
            if (mime.startsWith("application/")) return "application/*";
            return mime;
        }

        // Fallback for extensions the platform map does not resolve. Keys include the dot and are
        // lowercase, matching the value of lower.
        HashMap<String, String> extra = new HashMap<>();
        extra.put(".3g2", "video/*");
        extra.put(".3gp", "video/*");
        extra.put(".heic", "image/*");
        extra.put(".heif", "image/*");
        return extra.get(lower);
    }

    /**
     * 规范化MIME类型数组，将扩展名转换为MIME类型，去重并合并同类型
     */
    private String[] normalizeAcceptTypes(String[] accepts) {
        // No accept list means anything may be chosen.
        if (accepts == null || accepts.length == 0) return new String[]{"*/*"};

        List<String> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        List<String> audios = new ArrayList<>();
        List<String> others = new ArrayList<>();

        boolean hasImages = false, hasVideos = false, hasAudios = false, hasApplications = false, hasOthers = false;

        for (String a : accepts) {
            if (TextUtils.isEmpty(a)) continue;
            // Entries are lowercased and trimmed, so " Image/PNG " becomes "image/png".
            String v = a.toLowerCase().trim();

            // 转换扩展名为MIME类型
            if (v.startsWith(".")) {
                String fromExt = mimeFromExtension(v);
                if (fromExt == null) continue;
                v = fromExt;
            }

            // 按类型分类
            if (v.equals("image/*") || v.startsWith("image/")) {
                if (v.equals("image/*")) {
                    images.clear();
                    images.add("image/*");
                } else if (!images.contains("image/*")) {
                    images.add(v);
                }
                hasImages = true;
            } else if (v.equals("video/*") || v.startsWith("video/")) {
                if (v.equals("video/*")) {
                    videos.clear();
                    videos.add("video/*");
                } else if (!videos.contains("video/*")) {
                    videos.add(v);
                }
                hasVideos = true;
            } else if (v.equals("audio/*") || v.startsWith("audio/")) {
                if (v.equals("audio/*")) {
                    audios.clear();
                    audios.add("audio/*");
                } else if (!audios.contains("audio/*")) {
                    audios.add(v);
                }
                hasAudios = true;
            } else if (v.startsWith("application/")) {
                hasApplications = true;
            } else {
                // Other types, such as "text/plain", are kept as given and are not deduplicated.
                others.add(v);
                hasOthers = true;
            }
        }

        // 构建最终结果
        List<String> result = new ArrayList<>();

        // 特殊情况处理：如果只包含一个类型的通配符，直接使用
        if (hasImages && !hasVideos && !hasAudios && !hasApplications && !hasOthers) {
            result.add("image/*");
        } else if (!hasImages && hasVideos && !hasAudios && !hasApplications && !hasOthers) {
            result.add("video/*");
        } else if (!hasImages && !hasVideos && hasAudios && !hasApplications && !hasOthers) {
            result.add("audio/*");
        } else if (!hasImages && !hasVideos && !hasAudios && hasApplications && !hasOthers) {
            result.add("application/*");
        } else {
            // 混合类型，保留具体类型
            if (hasImages) {
                if (images.contains("image/*")) {
                    result.add("image/*");
                } else {
                    result.addAll(images);
                }
            }
            if (hasVideos) {
                if (videos.contains("video/*")) {
                    result.add("video/*");
                } else {
                    result.addAll(videos);
                }
            }
            if (hasAudios) {
                if (audios.contains("audio/*")) {
                    result.add("audio/*");
                } else {
                    result.addAll(audios);
                }
            }
            if (hasApplications) {
                result.add("application/*");
            }
            if (hasOthers) {
                result.addAll(others);
            }
        }

        // 垫底特殊值
        if (result.isEmpty()) result.add("*/*");
        return result.toArray(new String[0]);
    }

    /**
     * 获取FileProvider URI
     */
    private Uri getUriForFile(File file) {
        // The authority comes from a string resource. Any failure, such as a file outside the
        // provider's configured paths, is returned as null.
        String authority = activity.getString(R.string.file_provider_authorities);
        try {
            return FileProvider.getUriForFile(activity, authority, file);
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * 安全获取外部文件目录, 回退机制：外部 Pictures -> 缓存目录 -> 内部文件目录
     */
    private File getExternalFilesDirSafe() {
        // Directories are tried in order: external Pictures, then the cache directory, then the
        // internal files directory.
        try {
            File d = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (d != null) return d;
        } catch (Exception ignored) { }

        try {
            File cache = activity.getCacheDir();
            if (cache != null) return cache;
        } catch (Exception ignored) { }

        return activity.getFilesDir();
    }

    /**
     * 检查内存是否足够启动相机
     */
    private boolean hasEnoughMemory() {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // If the memory state cannot be read, this returns true, so the camera is still
            // attempted.
            if (am == null) return true;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // The system low-memory flag wins first. Otherwise, for example, 800 MB available is
            // below the 1 GiB threshold and returns false.
            if (mi.lowMemory) return false;
            return mi.availMem >= LOW_MEMORY_THRESHOLD;
        } catch (Exception e) {
            return true;
        }
    }

    // 辅助方法：检查Activity是否仍然存活
    private boolean isActivityAlive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private void handlePermissionResult(String[] accepts, boolean allowMultiple, List granted, List deniedList) {
        // The permission reply can arrive after the activity has gone, and in that case nothing is
        // launched; the page still gets an empty answer.
        if (!isActivityAlive()) {
            cancelCallbacks();
            return;
        }
        // Only the camera permission is requested, so a non-empty granted list means it was
        // granted.
        if (!granted.isEmpty()) {
            if (!launchCameraOrPicker(accepts, allowMultiple)) {
                cancelCallbacks();
            }
        } else {
            cancelCallbacks();
        }
    }

    // 启动相机，返回true if launched
    private boolean launchCamera() {
        // Returns true whenever some activity resolves the capture intent, even if no output file
        // could be prepared. In that case the camera launches without EXTRA_OUTPUT, and
        // handleCaptureResult looks for a Bitmap thumbnail in the extras.
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    photoFile = null;
                }
                if (photoFile != null) {
                    Uri photoUri = getUriForFile(photoFile);
                    if (photoUri != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Read and write grants let the camera app write into the provider-backed
                        // file.
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cameraUri = photoUri;
                        cameraPath = photoFile.getAbsolutePath();
                    } else {
                        cameraUri = null;
                        cameraPath = null;
                    }
                } else {
                    cameraUri = null;
                    cameraPath = null;
                }
                activity.startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST_CODE);
                return true;
            }
        } catch (Exception e) {
        }
        // Reached when no camera activity resolves or when starting it throws.
        return false;
    }

    // 启动文件选择器
    private boolean launchFilePicker(String[] mimes, boolean allowMultiple) {
        try {
            // 优先使用文档UI
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            setMimeTypes(intent, mimes);
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Grants read access to the returned document URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (Exception ex) {
            try {
                // 回退到较旧的选择器
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                setMimeTypes(intent, mimes);
                if (allowMultiple) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
                return true;
            } catch (Exception e) {
                // When both launches fail, the page is answered with an empty result here. The
                // method still returns true, so callers do not try another launcher.
                cancelCallbacks();
                return true;
            }
        }
    }

    // 启动图片选择器
    private boolean launchImagePicker(String[] mimes, boolean allowMultiple) {
        String imageMime = "image/*";
        if (mimes != null) {
            for (String m : mimes) {
                if (!TextUtils.isEmpty(m) && m.startsWith("image")) {
                    imageMime = m;
                    break;
                }
            }
        }

        // 优先尝试系统图片选择器（Android 11+）
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType(imageMime);
                if (allowMultiple) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
                return true;
            } catch (Exception ignored) {
            }
        }

        // 回退到GET_CONTENT
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(imageMime);
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST_CODE);
            return true;
        } catch (Exception ignored) {}

        // 最后回退到ACTION_PICK
        try {
            // This fallback sends no multiple-selection extra, so it asks for a single selection.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(imageMime);
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            return true;
        } catch (Exception ignored) {
        }

        // 最终回退到文件选择器
        return launchFilePicker(new String[]{imageMime}, allowMultiple);
    }

    /**
     * 解析Intent中的URI结果
     */
    private Uri[] parseResultUris(Intent data) {
        // ClipData takes precedence and yields one URI per item. Otherwise a single data URI is
        // used. A null return is turned into an empty array by the caller.
        if (data == null) return null;
        Uri[] uris = null;

        ClipData clipData = data.getClipData();
        if (clipData != null) {
            uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }

        String dataString = data.getDataString();
        if (dataString != null) {
            return new Uri[]{Uri.parse(dataString)};
        }

        return null;
    }

    /**
     * 设置文件路径回调
     */
    private void setFilePathCallback(ValueCallback<Uri[]> valueCallback) {
        // A different pending callback, or any single-URI callback, is answered empty before being
        // replaced. Passing the same callback again keeps it without answering it. cancelCallbacks
        // also forgets any capture file path.
        if ((filePathCallback != null && filePathCallback != valueCallback) || uriCallback != null) {
            cancelCallbacks();
        }

        filePathCallback = valueCallback;
    }

    /**
     * 保存Bitmap到临时文件并返回文件对象
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        // A null or recycled bitmap gives no file.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = null;
        try {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Uses external Pictures when available and the cache directory otherwise.
            file = File.createTempFile("IMG_", ".jpg", dir == null ? activity.getCacheDir() : dir);
            FileOutputStream fos = new FileOutputStream(file);
            // Compresses as JPEG at quality 90. If compression fails or any step throws, the
            // partly written file is deleted and null is returned.
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            if (!success) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            if (file != null) file.delete();
            return null;
        }
    }

    /**
     * 设置MIME类型
     */
    private void setMimeTypes(Intent intent, String[] mimeTypes) {
        if (mimeTypes.length == 0) {
            intent.setType("*/*");
        } else if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*"); // 多个类型时使用通配类型，并通过EXTRA_MIME_TYPES传入具体类型
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
    }

    /**
     * 根据接受的类型启动相机或图片选择器
     */
    private boolean launchCameraOrPicker(String[] accepts, boolean allowMultiple) {
        // The camera is tried only when memory allows; if it cannot be launched, the image picker
        // is used instead.
        if (hasEnoughMemory() && launchCamera()) return true;
        return launchImagePicker(accepts, allowMultiple);
    }

    /**
     * 处理Activity返回的结果
     *
     * @param requestCode 请求代码
     * @param resultCode 结果代码
     * @param data 返回的Intent
     * @return true 表示已处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes return false so the host can route them elsewhere.
        if (requestCode != CAPTURE_IMAGE_REQUEST_CODE
                && requestCode != PICK_IMAGE_REQUEST_CODE
                && requestCode != FILE_CHOOSER_REQUEST_CODE) return false;

        // 如果没有待处理的回调，丢弃结果
        if (filePathCallback == null && uriCallback == null) {
            deleteCameraFile();
            resetPending();
            return true;
        }

        // Only a capture request has a file to delete; every cancelled or failed result answers
        // the page with an empty value.
        if (resultCode != Activity.RESULT_OK) {
            // 删除可能已创建的相机文件
            if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) deleteCameraFile();
            cancelCallbacks();
            return true;
        }

        // The camera writes to a prepared file or returns a thumbnail, while pickers return URIs
        // in the intent, so the two need different handling.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            handleCaptureResult(data);
        } else {
            handleFileResult(data);
        }
        return true;
    }

    /**
     * web选择文件
     *
     * @param filePathCallback 返回的文件路径回调
     * @param fileChooserParams 文件选择参数
     * @return true 表示已打开文件选择器
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Registered first, so an older pending callback is answered before the new launch begins.
        setFilePathCallback(filePathCallback);

        String[] currentAcceptTypes = fileChooserParams.getAcceptTypes();
        boolean isCaptureEnabled = fileChooserParams.isCaptureEnabled();

        // 是否允许多选
        boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

        // Blank entries and unknown extensions in the page's accept list are dropped here.
        String[] accepts = normalizeAcceptTypes(currentAcceptTypes);

        // 处理直接拍照
        if (isCaptureEnabled) {
            // 检查内存
            if (!hasEnoughMemory()) {
                // When memory is low, the image picker is opened without asking for camera
                // permission.
                return launchImagePicker(accepts, allowMultiple);
            }
            // 检查权限
            IPermission permission = PermissionLists.getCameraPermission();
            if (!permission.isGrantedPermission(activity)) {
                // The request is asynchronous: true is returned at once, and
                // handlePermissionResult later launches a picker or answers the page. accepts and
                // allowMultiple are captured by the lambda.
                XXPermissions.with(activity).permission(permission).interceptor(new PermissionInterceptor("")).request((grantedList, deniedList) ->
                        handlePermissionResult(accepts, allowMultiple, grantedList, deniedList));
                return true;
            } else {
                // If neither the camera nor a picker starts, control falls through to the document
                // picker.
                if (launchCameraOrPicker(accepts, allowMultiple)) return true;
            }
        }

        // This is the default path when capture is disabled or the camera path returned false.
        return launchFilePicker(accepts, allowMultiple);
    }
}
