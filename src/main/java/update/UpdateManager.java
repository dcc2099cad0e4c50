package update;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import org.easyweb.browser.R;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.StreamUtils;
import app.utils.ToastUtil;
import executor.BackgroundExecutor;

/**
 * Asks the update server whether a newer version exists, and keeps the "remind me of updates"
 * switch (AppPreferences {@code update_remind_enabled}).
 *
 * <p>The server URL is the AppPreferences value {@code update_server_url}, else the string
 * resource {@code update_server_url}. The request is
 * {@code GET <url>?package=<package>&version_code=<installed>}; the answer is JSON with the newest
 * {@code version_code}. A failed request or an unreadable answer counts as "no update".
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    public static final String KEY_REMIND = "update_remind_enabled";
    public static final String KEY_SERVER_URL = "update_server_url";

    private static final UpdateManager INSTANCE = new UpdateManager();

    /** Receives the result of a check on the main thread. */
    public interface UpdateCallback {
        void onResult(UpdateInfo info);
    }

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public boolean isRemindEnabled() {
        return AppPreferences.getInstance().getBoolean(KEY_REMIND, true);
    }

    public void setRemindEnabled(boolean enabled) {
        AppPreferences.getInstance().putBoolean(KEY_REMIND, enabled);
    }

    /**
     * The user asked for a check: a newer version opens the update dialog, otherwise a toast says
     * the installed version is the latest.
     */
    public void checkForUpdate(final Activity activity) {
        checkUpdateState(activity, new UpdateCallback() {
            @Override
            public void onResult(UpdateInfo info) {
                if (activity.isFinishing()) {
                    return;
                }
                if (info.hasUpdate()) {
                    BrowserUtils2.showUpdateDialog(activity);
                } else {
                    ToastUtil.show(activity, R.string.update_already_latest);
                }
            }
        });
    }

    /** Asks the server in the background and hands the answer to the callback. */
    public void checkUpdateState(Context context, final UpdateCallback callback) {
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final UpdateInfo info = fetch(appContext);
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(info);
                    }
                });
            }
        });
    }

    private String getServerUrl(Context context) {
        String url = AppPreferences.getInstance().getString(KEY_SERVER_URL, null);
        return TextUtils.isEmpty(url) ? context.getString(R.string.update_server_url) : url;
    }

    private UpdateInfo fetch(Context context) {
        long installed = 0;
        HttpURLConnection connection = null;
        try {
            installed = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            String url = Uri.parse(getServerUrl(context)).buildUpon()
                    .appendQueryParameter("package", context.getPackageName())
                    .appendQueryParameter("version_code", String.valueOf(installed))
                    .build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new UpdateInfo(installed, installed);
            }
            JSONObject json = new JSONObject(StreamUtils.read(connection.getInputStream()));
            return new UpdateInfo(installed, json.optLong("version_code", installed));
        } catch (Exception e) {
            Logger.error(TAG, e);
            return new UpdateInfo(installed, installed);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
