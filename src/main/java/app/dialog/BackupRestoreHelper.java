/*
 * Builds and drives a backup/restore dialog around a ConfirmDialog whose custom view is an
 * inflated ConfigurationLinearLayout. The constructor works out whether both the app's target SDK
 * and the device are at API 33 or above, and that flag picks between two button sets: import plus
 * close, or cancel alone. Each show() starts a background search for the latest backup, and the
 * result is posted back to the main thread to set backupFile and refresh the file-name row. Clicks
 * run a backup off the main thread, open the system document picker, or hand backupFile to the
 * registered listener, and each handled click dismisses the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import callback.ParamCallback;

import app.files.WebBackupUtils;

import app.utils.ActivityLifecycleMonitor;

import app.utils.MainThreadHandler;

import app.utils.ToastUtil;

import app.browser2.AppModes;

import app.browser2.BrowserUtils2;

import com.lb.library.configuration.ConfigurationLinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import config.ConfigurationListener;

import dialog.ConfirmDialog;

import executor.BackgroundExecutor;

import org.easyweb.browser.R;

import theme.ThemeManager;

/**
 * 备份和恢复Dialog
 */
public class BackupRestoreHelper implements View.OnClickListener, ConfigurationListener {
    private final Activity activity;
    private ConfigurationLinearLayout layout;
    private View backupLayout;
    private TextView fileNameView;
    private File backupFile;
    private OnBackupFileListener listener;
    /**
     * True only when targetSdkVersion and the running SDK are both 33 or higher; fixed in the
     * constructor and read by createLayout and updateFileName.
     */
    private boolean isTargetSdk33 = false;
    private ConfirmDialog dialog;
    private ConfirmDialog.DialogBuilder pickerConfig;

    public BackupRestoreHelper(Activity activity) {
        this.activity = activity;
        // Must be set before createLayout(), which reads it to choose the visible buttons.
        isTargetSdk33 = ActivityLifecycleMonitor.getInstance().getApplication()
                .getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33;
        // createLayout() must run before setupDialogTarget(), which puts the inflated layout into
        // the builder as its custom view, and both must run before the ConfirmDialog is built from
        // that builder.
        createLayout();
        setupDialogTarget();
        dialog = new ConfirmDialog(activity, pickerConfig);
    }

    private void setupDialogTarget() {
        int appMode = AppModes.getAppMode();
        // App modes 3, 4 and 7 get the themed builder; any other mode gets the plain one.
        pickerConfig = appMode != 3
                && appMode != 4
                && appMode != 7 ? BrowserUtils2.newDialogBuilder(activity)
                : BrowserUtils2.newThemedDialogBuilder(activity, true);
        pickerConfig.customView = layout;
    }

    @SuppressLint("InflateParams")
    private View createLayout() {
        // Inflated with no parent, so the XML root's layout params are not applied here; the
        // ConfirmDialog hosts the view.
        layout = (ConfigurationLinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_backup_restore, null);
        layout.setOnConfigurationChangeListener(this);

        TextView backupText = layout.findViewById(R.id.backup);
        BrowserUtils2.applyWhiteTextStyle(backupText);

        backupText.setOnClickListener(this);

        TextView cancelText = layout.findViewById(R.id.cancel);
        BrowserUtils2.applyTextStyle(cancelText);

        // On API 33 targets the cancel button is hidden and replaced by the import and close
        // views; otherwise only cancel gets a click listener.
        if (isTargetSdk33) {
            TextView importText = layout.findViewById(R.id.import_file);
            BrowserUtils2.applyAccentTextStyle(importText);

            AppCompatImageView closeView = layout.findViewById(R.id.close);
            importText.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            importText.setOnClickListener(this);
            closeView.setOnClickListener(this);
        } else {
            cancelText.setOnClickListener(this);
        }

        // Row showing the latest backup's name; its 'more' view forwards backupFile to the
        // listener in onClick.
        backupLayout = layout.findViewById(R.id.backup_data_layout);
        backupLayout.findViewById(R.id.more).setOnClickListener(this);

        fileNameView = layout.findViewById(R.id.file_name);

        ThemeManager.getInstance().applyTo(layout);
        return layout;
    }

    private void prepareBackupFile() {
        // Finds the newest backup off the main thread, then posts to the main thread so the field
        // and views are touched only there; show() calls this before displaying, so the row may
        // update after the dialog appears.
        BackgroundExecutor.getInstance().execute(new ParamCallback<BackupRestoreHelper, Integer>(this, 0) {
            @Override
            public void call(BackupRestoreHelper thiz, Integer unused) {
                File file = WebBackupUtils.findLatestBackup();
                MainThreadHandler.getInstance().post(new ParamCallback<BackupRestoreHelper, File>(thiz, file) {
                    @Override
                    public void call(BackupRestoreHelper thiz, File backupFile) {
                        thiz.backupFile = backupFile;
                        thiz.updateFileName();
                    }
                });
            }
        });
    }

    private void updateFileName() {
        // On API 33 targets the backup row is not hidden or filled in here, so it keeps its layout
        // visibility.
        if (isTargetSdk33) {
            return;
        }
        if (backupFile == null) {
            backupLayout.setVisibility(View.GONE);
        } else {
            backupLayout.setVisibility(View.VISIBLE);
            // The label is the fixed prefix plus the file's last-modified day as eight year, month
            // and day digits in the default locale.
            String name = "Bookmarks&History_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(backupFile.lastModified());
            fileNameView.setText(name);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        onLayoutChanged();
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * False before the dialog exists and after it is dismissed.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void onLayoutChanged() {

    }

    public void setOnBackupFileListener(OnBackupFileListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Ignores repeat calls while visible, so the background lookup is not started twice.
        if (isShowing()) {
            return;
        }
        prepareBackupFile();
        dialog.show();
        onLayoutChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismissIfShowing();
        } else if (id == R.id.backup) {
            // The backup runs on the background executor and the dialog is dismissed right away;
            // the success or failure toast is posted to the main thread, using the activity, once
            // backup() returns.
            BackgroundExecutor.getInstance().execute(new ParamCallback<BackupRestoreHelper, Integer>(this, 0) {
                @Override
                public void call(BackupRestoreHelper thiz, Integer unused) {
                    boolean success = WebBackupUtils.backup();
                    MainThreadHandler.getInstance().post(new ParamCallback<BackupRestoreHelper, Boolean>(thiz, success) {
                        @Override
                        public void call(BackupRestoreHelper thiz, Boolean success) {
                            ToastUtil.show(thiz.activity, success ? R.string.backup_success : R.string.backup_failed);
                        }
                    });
                }
            });
            dismissIfShowing();
        } else if (id == R.id.import_file) {
            // Opens the system document picker for one openable file of the given MIME type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/x-subrip");
            // EXTRA_INITIAL_URI exists from API 26; it points the picker at the Download folder,
            // plus an encoded WebBrowser/Backup/<package name> subpath when a backup file was
            // found.
            if (Build.VERSION.SDK_INT >= 26) {
                String downloadUri = "content://com.android.externalstorage.documents/document/primary:Download";
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                        Uri.parse(backupFile != null
                                ? downloadUri + Uri.encode("/WebBrowser/Backup/" + ActivityLifecycleMonitor.getInstance().getApplication().getPackageName()) : downloadUri));
            }
            // The chosen document comes back to the activity's onActivityResult under request code
            // 666, so that handler must check the same code.
            activity.startActivityForResult(intent, 666);
            dismissIfShowing();
        } else if (id == R.id.close) {
            dismissIfShowing();
        } else if (id == R.id.more) {
            // Passes backupFile as last set by the lookup, which is null if none was found or the
            // lookup has not finished.
            if (listener != null) {
                listener.onFileSelected(backupFile);
            }
            dismissIfShowing();
        }
    }

    /**
     * Implemented by the caller to receive the backup file offered by the dialog's 'more' view.
     */
    public interface OnBackupFileListener {

        void onFileSelected(File file);
    }
}
