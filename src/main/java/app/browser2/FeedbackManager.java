/*
 * Collects feedback text, categories and image attachments for an Activity and hands them to a
 * mail app through a chooser. Callers configure it with the chained setters and open a picker with
 * pickImages. They forward activity results to onImagePicked, which copies the chosen image on a
 * background thread and returns a shareable Uri through the callback. send validates the settings,
 * builds the message and device-info body on BackgroundExecutor, then posts the chooser launch
 * back to the main thread, where the sending flag is cleared.
 */
package app.browser2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import app.utils.AppStoreUtils;
import app.utils.DimensionUtils;
import app.utils.FileUtils2;
import app.utils.ItemList;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.SdkVersions;
import app.utils.Throttle;
import app.utils.ToastUtil;
import executor.BackgroundExecutor;
import q9.ImageSaver;
import s9.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.easyweb.browser.R;

public class FeedbackManager {

    private static final String TAG = "FeedbackManager";
    /**
     * The two request codes differ so that onImagePicked and isEmailResult can tell which
     * startActivityForResult call a result belongs to.
     */
    private static final int REQUEST_CHOOSE_EMAIL_CLIENT = 12310;
    private static final int REQUEST_PICK_IMAGE = 12309;
    private final Activity activity;
    private final List<String> categories;
    private final List<Uri> imageUris;

    private String feedbackEmail;
    private String appName;
    private String appVersion;
    private String content;
    private String otherInfo;
    private String fileProviderAuthority;
    /**
     * Set by send and cleared only in startEmailChooser, so repeated taps are ignored while a
     * message is being built.
     */
    private boolean sending;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList<>();
        this.imageUris = new ArrayList<>();
    }

    public FeedbackManager setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackManager setFeedbackEmail(String email) {
        this.feedbackEmail = email;
        return this;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast such as "Error
     * : App name is null"; up to six images pass, and a seventh fails.
     */
    private boolean validate() {
        if (feedbackEmail == null) {
            toast("Feedback email");
            return false;
        }

        if (appName == null) {
            toast("App name");
            return false;
        }

        if (appVersion == null) {
            toast("App version");
            return false;
        }

        if (content == null) {
            toast("Feedback content");
            return false;
        }

        if (fileProviderAuthority == null) {
            toast("FileProviderAuthority content");
            return false;
        }

        if (imageUris.size() > 6) {
            ToastUtil.show(activity, "Error : Feedback images is too many");
            return false;
        }

        return true;
    }

    private void toast(String param) {
        ToastUtil.show(activity, "Error : " + param + " is null");
    }


    /**
     * Body layout: the user's text, four newlines, then one "System info(...)" group listing
     * package, app version, model, Android release, screen as WIDTHxHEIGHT_swNNdp, memory as
     * total/available, and the three-letter ISO language code such as "eng". An optional "other"
     * entry and a category line follow.
     */
    private String buildBody() {
        StringBuilder sb = new StringBuilder();

        int[] displayMetrics = DimensionUtils.getScreenSize(activity, true, false);
        int screenWidth = displayMetrics[0];
        int screenHeight = displayMetrics[1];

        int smallestScreenWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;

        long aviMem = FileUtils2.getAvailableMemory(activity);

        long totalMem = FileUtils2.getTotalMemory(activity);

        sb.append(this.content);

        sb.append("\n\n\n\n")
                .append("System info(")
                .append("package ").append(activity.getPackageName())
                .append(", ").append("version ").append(this.appVersion)
                .append(", ").append("model ").append(Build.MODEL)
                .append(", ").append("android v").append(Build.VERSION.RELEASE)
                .append(", ").append("screen ").append(screenWidth).append("x").append(screenHeight).append("_sw").append(smallestScreenWidthDp).append("dp")
                .append(", ").append("memory ").append(formatFileSize(activity, totalMem)).append("/").append(formatFileSize(activity, aviMem))
                .append(", ").append("language ").append(Locale.getDefault().getISO3Language());

        if (this.otherInfo != null) {
            sb.append(", ").append("other ").append(this.otherInfo);
        }

        sb.append(")");

        if (!categories.isEmpty()) {
            sb.append("\n\n").append("Category : ");
            for (String category : categories) {
                sb.append(category).append(",");
            }
            // Every category is followed by a comma, so the last character is dropped: ["UI",
            // "Crash"] becomes "Category : UI,Crash".
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public String formatFileSize(Context context, long fileSize) {
        String formatIt = Formatter.formatFileSize(context, fileSize);
        // Uppercases the localized size text, e.g. "512 kB" becomes "512 KB".
        return formatIt != null ? formatIt.toUpperCase() : formatIt;
    }

    private ArrayList<Uri> copyImageUris() {
        // A snapshot, so edits to the live list after sending starts do not change the attachments
        // already placed in the intent.
        return new ArrayList<>(imageUris);
    }

    private Uri getUriForFile(File file) {
        if (SdkVersions.isAtLeastN()) {
            return FileProvider.getUriForFile(activity, fileProviderAuthority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Returns the live list, not a copy. onImagePicked never adds to it, so a Uri becomes an
     * attachment only if the caller stores it here.
     */
    public List<Uri> getImageUris() {
        return imageUris;
    }

    public List<String> getCategories() {
        return categories;
    }


    /**
     * Returns true for any result carrying the pick-image code, even a cancelled one, so the
     * caller stops routing it; only RESULT_OK starts the background copy.
     */
    public boolean onImagePicked(int requestCode, int resultCode, Intent data, ItemList.ItemAction<Uri> result) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            BackgroundExecutor.getInstance().execute(() -> saveImageFromIntent(data, result));
        }
        return true;
    }

    private void saveImageFromIntent(Intent data, ItemList.ItemAction<Uri> result) {
        ImageSaver.Options builder = new ImageSaver.Options();
        if (!SdkVersions.isAtLeastT() && !PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            builder.setMode(1);
        } else {
            builder.setMode(0);
        }
        // Each pick is written to its own file, named by System.currentTimeMillis, so successive
        // picks do not overwrite each other.
        builder.setOutputPath(FileUtils2.getRootDir() + "temp/" + System.currentTimeMillis() + ".jpg");
        ImageSaver.Result ret = ImageSaver.save(activity, data, builder);
        if (ret.isSuccess()) {
            final Uri cropUri = getUriForFile(new File(ret.getPath()));
            // Posted through MainThreadHandler so the callback runs on the main thread; on a
            // failed save nothing is posted and the callback is never called.
            MainThreadHandler.getInstance().post(() -> result.apply(cropUri));
        }
    }


    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        // Matches on the request code only; the result code and data are not inspected.
        return requestCode == REQUEST_CHOOSE_EMAIL_CLIENT;
    }

    public void pickImages() {
        boolean photoPickerSuccess = false;

        // Three pickers are tried in turn, stopping at the first that launches: the system photo
        // picker when API 30+ reports SDK extension 2 or higher, then ACTION_GET_CONTENT, then
        // ACTION_PICK. The failure toast appears only when all three throw.
        if (Build.VERSION.SDK_INT >= 30) {
            if (SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    photoPickerSuccess = true;
                } catch (Exception ignored) {
                    Logger.error(TAG, ignored);
                }
            }
        }

        if (!photoPickerSuccess) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                photoPickerSuccess = true;
            } catch (Exception ignored) {
                Logger.error(TAG, ignored);
            }
        }

        if (!photoPickerSuccess) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                photoPickerSuccess = true;
            } catch (Exception e2) {
                Logger.error(TAG, e2);
            }
        }

        if (!photoPickerSuccess) {
            ToastUtil.show(activity, R.string.failed);
        }
    }


    public void send() {
        // The order of guards matters: an in-flight send returns first, then Throttle.tryAcquire,
        // and validate runs only when the throttle allows, so a throttled tap shows no validation
        // toast.
        if (sending) {
            return;
        }
        if (!Throttle.tryAcquire() || !validate()) {
            return;
        }
        sending = true;
        BackgroundExecutor.getInstance().execute(this::sendEmail);
    }

    private void sendEmail() {
        // ACTION_SEND_MULTIPLE 支持多附件的发送
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.feedbackEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, buildBody());

        // When that mail package is installed, the intent is restricted to it.
        if (AppStoreUtils.isPackageInstalled(activity, "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
        }

        ArrayList<Uri> list = copyImageUris();
        if (!list.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }

        // Lets the receiving app read the FileProvider content Uris attached above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        MainThreadHandler.getInstance().post(() -> startEmailChooser(intent));
    }

    private void startEmailChooser(Intent intent) {
        // Cleared before the launch so that a later send can run even if the user dismisses the
        // chooser.
        sending = false;
        intent = Intent.createChooser(intent, "Send Email");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_EMAIL_CLIENT);
    }

}
