/*
 * Lets the user pick an image and crop it into a home page icon. The picker result is turned into
 * a file path, a timestamped PNG target is made under the HomeIcon directory, and the crop screen
 * is launched. The target path is kept in the static iconPath, so a successful crop on a
 * MainActivity hands that path to its home page loader.
 */
package app.browser2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;

import app.utils.FileUtils2;
import app.utils.ToastUtil;

import java.io.File;

import org.easyweb.browser.R;

public class HomeIconUtils {
    // Output file of the current crop request.
    public static String iconPath;

    // Request code 199 picks an image, 198 crops it.
    public static void openImagePicker(AppCompatActivity activity) {
        BrowserUtils.pickImage(activity, 199);
    }

    public static void handleActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored.
        if (requestCode == 198) {
            if (resultCode == Activity.RESULT_OK && activity instanceof MainActivity) {
                ((MainActivity) activity).getHomePageLoader().setIconPath(iconPath);
            }
        } else if (requestCode == 199) {
            // Without result data nothing happens and no toast is shown.
            if (data != null) {
                String path = BrowserUtils.getPathFromUri(activity, data.getData());
                // An empty path means the URI gave no file path, so the crop is not started.
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.show(activity, R.string.skin_result_null);
                    return;
                }
                Bundle bundle = new Bundle();
                // The millisecond timestamp keeps icon names distinct, giving names like
                // HomeIcon/<millis>.png under the root directory.
                iconPath = FileUtils2.getRootDir() + "HomeIcon/" + System.currentTimeMillis() + ".png";
                File file = new File(FileUtils2.getRootDir() + "HomeIcon/");
                // If the directory is missing and cannot be created, the crop is skipped without
                // notice, though iconPath has already been replaced.
                if (file.exists() || file.mkdirs()) {
                    // EXTRA_OUTPUT gives the crop screen its output file, and the intent data
                    // carries the source image.
                    bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(iconPath)));
                    Intent intent = new Intent(activity, HomeIconCropActivity.class);
                    intent.putExtras(bundle);
                    intent.setData(data.getData());
                    activity.startActivityForResult(intent, 198);
                }
            }
        }
    }
}
