/*
 * Builds and shows the app's name-entry and confirmation dialogs: saving a page as PDF, editing or
 * renaming bookmarks and folders, renaming downloaded and MHT files, creating folders and
 * confirming deletes. Each dialog method fills a ConfirmDialog.DialogBuilder with text, a custom
 * view and listeners, applies the theme to the view, then shows it as a ThemedDialog or a
 * ConfirmDialog depending on isTabletMode. Name fields share createInputFilters (length first,
 * then illegal characters), and the positive listeners check the same character set again. Results
 * reach callers through DialogCallback. The class also builds ripple backgrounds, routes the user
 * to default-browser settings and dismisses dialogs and popups only while they are attached.
 */
package app.browser2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.DefaultBrowserActivity;

import app.utils.KeyboardUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.SdkVersions;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import app.files.FileNameResolver;
import app.prefs.BookmarkManager;
import app.download2.DownloadDao;
import app.download2.DownloadManager;
import app.download2.PdfExporter;
import app.download2.WebDownloadHandler;
import base.TabHistoryFragment;
import theme.ThemeManager;
import model.DownloadInfo;
import dialog.ActivityGuard;
import dialog.ConfirmDialog;
import task.DelayedTasks;
import common.ClipboardHelper;
import device.DeviceStateUtil;
import uikit.ThemedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

/**
 * 弹窗助手类
 * 提供各种对话框的显示和样式构建功能：
 * 1. 通用样式 - 圆角水波纹背景、输入框背景
 * 2. 输入过滤 - 文件名非法字符过滤、长度限制
 * 3. 对话框管理 - 显示/关闭安全封装
 */
public class DialogHelper {

    /**
     * 请求默认浏览器角色的时间戳
     */
    public static long lastRoleRequestTime;

    /**
     * 保存为PDF对话框
     * 显示输入框让用户输入PDF文件名，然后保存网页为PDF
     *
     * @param activity 当前Activity
     * @param webView  要保存的WebView
     */
    @SuppressLint("InflateParams")
    public static void showSavePdfDialog(final Activity activity, final CustomWebView webView) {
        // Nothing is shown for a null webView, because its title fills the field and its URL is
        // read again on confirm.
        if (webView == null) return;

        // One flag picks both the builder factory here and the dialog class at show time, so the
        // builder type always matches the dialog that displays it.
        boolean tabletMode = isTabletMode();
        ConfirmDialog.DialogBuilder builder;

        // 根据设备类型创建不同样式的对话框
        if (tabletMode) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.save_as_pdf);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.save);

        // 加载对话框布局
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        final AppCompatEditText input = dialogView.findViewById(R.id.input);
        builder.customView = dialogView;
        // The cap is 200 with no room kept for an extension. The length filter runs before the
        // character filter, and both are set before the field is filled, so the default text
        // passes through them as well.
        input.setFilters(createInputFilters(activity, 200));
        ViewUtils.setBackground(input, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // 设置默认文件名(网页标题)
        String webTitle = webView.getTitle();
        // The page title is the default name. A null title becomes empty before truncateName
        // shortens it, and the whole text is then selected so that typing replaces it.
        setTextAndSelectAll(input, FileNameResolver.truncateName(webTitle == null ? "" : webTitle));

        // 设置对话框监听器
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 校验输入
                String name = ClipboardHelper.readText(input);
                // readText may return null, so null is kept as is before trimming. Whitespace-only
                // input trims to empty and is caught by the isEmpty check below.
                name = name == null ? null : name.trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.input_empty);
                    return;
                }

                // The same rule as the input filter (isIllegalFileChar) is applied to the final
                // text. The toast shows the fixed character list passed to the format string.
                if (containsIllegalChar(name)) {
                    ToastUtil.show(activity, String.format(
                            activity.getString(R.string.rename_input_fliter),
                            "\\/:*?\"<>|"));
                    return;
                }

                // Both invalid-input branches return before this call, so the dialog is dismissed
                // only for a non-empty name without illegal characters.
                dialog.dismiss();

                // If a download task already exists for the page URL, savePdf shows a second
                // confirmation before exporting. Otherwise the export starts at once and a
                // progress toast is shown.
                DownloadInfo downloadInfo = DownloadManager.getInstance().findTask(webView.getUrl());
                if (downloadInfo != null) {
                    savePdf(activity, webView, name, downloadInfo);
                } else {
                    PdfExporter.export(activity, webView, name);
                    ToastUtil.show(activity, activity.getResources().getString(R.string.saving_as_PDF));
                }
            }
        };

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close path, including cancel and confirm, so the keyboard does not
                // stay up over the page. No view is passed here.
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };

        // 应用主题并显示对话框
        ThemeManager.getInstance().applyTo(builder.customView);
        if (tabletMode) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }
    }

    /**
     * 编辑书签对话框
     * 显示书签编辑对话框，允许用户修改标题和网址
     *
     * @param activity Activity对象
     * @param fragment 书签Fragment
     * @param item     书签项
     * @param callback 回调接口
     */
    @SuppressLint("InflateParams")
    public static void showEditBookmarkDialog(
            final Activity activity,
            final TabHistoryFragment fragment,
            final BookmarkItem item,
            final DialogCallback callback) {
        ConfirmDialog.DialogBuilder builder;
        boolean tabletMode = isTabletMode();

        // 根据设备类型创建对话框
        if (tabletMode) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.edit_bookmark);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);

        builder.customView = activity.getLayoutInflater().inflate(R.layout.dialog_update_bookmark, null);

        // 初始化标题和地址输入框
        final EditText editTitle = builder.customView.findViewById(R.id.edit_title);
        final EditText editAddress = builder.customView.findViewById(R.id.edit_address);

        ViewUtils.setBackground(editTitle, ThemeDrawables.createFocusDrawable(activity.getResources()));
        ViewUtils.setBackground(editAddress, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // 填充书签信息
        editTitle.setText(item.getTitle());
        editAddress.setText(item.getAddress());
        // Puts the cursor after the existing title instead of at position 0.
        editTitle.setSelection(editTitle.getText().length());

        // 设置回车键行为：标题输入完成后跳转到地址输入
        editTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next action moves focus to the address field and puts the cursor at its end.
                // Returning true consumes the action; any other action returns false and gets the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editAddress.requestFocus();
                    editAddress.setSelection(editAddress.getText().length());
                    return true;
                }
                return false;
            }
        });

        // 设置对话框监听器
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 校验标题
                String title = editTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }

                // 校验地址
                String address = editAddress.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.show(activity, R.string.address_invalid);
                    return;
                }

                // The item is changed in place and then stored with updateBookmark. The list
                // refresh and onComplete come only after a successful store call has been issued.
                dialog.dismiss();
                item.setTitle(title);
                item.setAddress(address);
                BookmarkManager.getInstance().updateBookmark(item);

                // 刷新书签列表
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshView();
                    }
                });

                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        ThemeManager.getInstance().applyTo(builder.customView);
        if (tabletMode) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }

        // 延迟显示键盘
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editTitle, activity);
            }
        }, 200);
    }

    /**
     * 重命名书签对话框
     * 显示重命名对话框，只允许修改标题（用于书签文件夹）
     *
     * @param activity Activity对象
     * @param fragment 书签Fragment
     * @param item     书签项
     * @param callback 回调接口
     */
    @SuppressLint("InflateParams")
    public static void showRenameBookmarkDialog(
            final Activity activity,
            final TabHistoryFragment fragment,
            final BookmarkItem item,
            final DialogCallback callback) {
        ConfirmDialog.DialogBuilder builder;
        boolean isTablet = isTabletMode();

        if (isTablet) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);

        builder.customView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);

        final EditText folderNameInput = builder.customView.findViewById(R.id.edit_folder_name);

        ViewUtils.setBackground(folderNameInput, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // 设置默认文件夹名称
        folderNameInput.setText(item.getTitle());
        // Focus is taken before the dialog is shown. The keyboard itself is requested 200 ms later
        // through DelayedTasks under the key "OpenKeyboard".
        folderNameInput.requestFocus();

        // 延迟显示键盘
        DelayedTasks.schedule("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(folderNameInput, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(folderNameInput, activity);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = folderNameInput.getText().toString().trim();

                // 校验标题
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }

                // 无修改时直接关闭
                if (item.getTitle().equals(title)) {
                    dialog.dismiss();
                    return;
                }

                // 检查是否已存在同名文件夹
                List<BookmarkItem> children = BookmarkManager.getInstance().getChildren(item.getParentId());
                for (BookmarkItem bookmarkItem : children) {
                    if (bookmarkItem.getType() == 1 && bookmarkItem.getTitle().equals(title)) {
                        ToastUtil.show(activity, R.string.file_same_name_exist);
                        return;
                    }
                }

                dialog.dismiss();
                item.setTitle(title);
                // Folders are stored with updateItem, while the edit dialog uses updateBookmark.
                BookmarkManager.getInstance().updateItem(item);

                // 刷新列表
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshView();
                    }
                });

                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        ThemeManager.getInstance().applyTo(builder.customView);
        if (isTablet) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }
    }

    /**
     * 重命名文件对话框
     * 显示重命名对话框，重命名下载的文件
     *
     * @param activity     当前Activity
     * @param downloadInfo 要重命名的下载项
     * @param callback     回调接口
     */
    @SuppressLint("InflateParams")
    public static void showRenameFileDialog(final Activity activity, final DownloadInfo downloadInfo, final DialogCallback callback) {
        ConfirmDialog.DialogBuilder builder;
        boolean isTablet = isTabletMode();

        if (isTablet) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        final AppCompatEditText input = dialogView.findViewById(R.id.input);
        builder.customView = dialogView;

        // Splits at the last dot. For example "report.v2.pdf" gives base "report.v2" and ext
        // ".pdf". A name with no dot gives ext "" and the whole name as base, and ".profile" gives
        // base "" and ext ".profile".
        String fileName = downloadInfo.fileName;
        int dotIndex = fileName.lastIndexOf(".");
        String nameWithoutExt = fileName.substring(0, dotIndex == -1 ? fileName.length() : dotIndex);
        String ext = dotIndex == -1 ? "" : downloadInfo.fileName.substring(dotIndex);

        // The field limit leaves room for the extension, so base plus ext stays within 200. For
        // ".pdf" the limit is 196.
        input.setFilters(createInputFilters(activity, getMaxNameLength(ext)));
        ViewUtils.setBackground(input, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // The prefill is cut to the same limit the length filter enforces, then selected in full.
        setTextAndSelectAll(input, limitNameLength(nameWithoutExt, ext));

        DelayedTasks.schedule("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(input, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(input, activity);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ClipboardHelper.readText(input);
                name = name == null ? null : name.trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.input_empty);
                    return;
                }

                if (containsIllegalChar(name)) {
                    ToastUtil.show(activity, String.format(
                            activity.getString(R.string.rename_input_fliter),
                            "\\/:*?\"<>|"));
                    return;
                }

                // The user edits only the base name. The original extension, including its dot, is
                // always appended back.
                String newFileName = name + ext;
                dialog.dismiss();
                // The path is read before DownloadDao.rename so that the media scan below can be
                // given both this path and the filePath read after the call.
                String oldPath = downloadInfo.filePath;

                // A result of -2 shows rename_failed. A result of -1 reports a name clash and
                // opens a fresh dialog for the same downloadInfo. Any other value shows no toast.
                int result = DownloadDao.rename(downloadInfo, newFileName);

                if (result == -2) {
                    ToastUtil.show(activity, R.string.rename_failed);
                } else if (result == -1) {
                    ToastUtil.show(activity, R.string.file_same_name_exist);
                    showRenameFileDialog(activity, downloadInfo, callback);
                }

                if (callback != null) {
                    callback.onComplete();
                    // onComplete is reached for every result code. The media rescan of old and new
                    // paths runs only when a callback was given and only on API 28 or lower.
                    if (Build.VERSION.SDK_INT <= 28) {
                        DownloadManager.getInstance().scanMediaFile(oldPath, downloadInfo.filePath);
                    }
                }
            }
        };

        ThemeManager.getInstance().applyTo(builder.customView);
        if (isTablet) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }
    }

    /**
     * 重命名MHT文件对话框
     * 显示重命名对话框，重命名MHT文件
     *
     * @param activity 当前Activity
     * @param file     要重命名的MHT文件
     * @param callback 回调接口
     */
    @SuppressLint("InflateParams")
    public static void showRenameMhtDialog(final Activity activity, final File file, final DialogCallback callback) {
        ConfirmDialog.DialogBuilder builder;
        boolean isTablet = isTabletMode();

        if (isTablet) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        final AppCompatEditText input = dialogView.findViewById(R.id.input);
        builder.customView = dialogView;

        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        String nameWithoutExt = fileName.substring(0, dotIndex == -1 ? fileName.length() : dotIndex);
        // The extension is fixed to ".mht" whatever the file's actual suffix. For example
        // "page.html" offers base "page", and a confirmed name "notes" becomes "notes.mht".
        String ext = ".mht";

        input.setFilters(createInputFilters(activity, getMaxNameLength(ext)));
        ViewUtils.setBackground(input, ThemeDrawables.createFocusDrawable(activity.getResources()));

        setTextAndSelectAll(input, limitNameLength(nameWithoutExt, ext));

        DelayedTasks.schedule("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(input, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(input, activity);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ClipboardHelper.readText(input);
                name = name == null ? null : name.trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.input_empty);
                    return;
                }

                if (containsIllegalChar(name)) {
                    ToastUtil.show(activity, String.format(
                            activity.getString(R.string.rename_input_fliter),
                            "\\/:*?\"<>|"));
                    return;
                }

                dialog.dismiss();
                // The new file goes into the same directory as the old one.
                File newFile = new File(file.getParentFile(), name + ".mht");

                // On a clash the dialog is reopened and the method returns before onComplete, so
                // the callback sees only onDismiss for this round.
                if (newFile.exists()) {
                    ToastUtil.show(activity, R.string.file_same_name_exist);
                    showRenameMhtDialog(activity, file, callback);
                    return;
                }

                // renameTo reports failure by returning false rather than throwing. After the
                // failure toast, execution still reaches onComplete.
                if (!file.renameTo(newFile)) {
                    ToastUtil.show(activity, R.string.rename_failed);
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        ThemeManager.getInstance().applyTo(builder.customView);
        if (isTablet) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }
    }

    /**
     * 新建文件夹对话框
     * 显示新建文件夹对话框，允许用户输入文件夹名称
     *
     * @param activity    Activity对象
     * @param fragment    书签Fragment
     * @param defaultName 默认文件夹名称
     */
    @SuppressLint({"InflateParams", "RestrictedApi", "SetTextI18n"})
    public static void showCreateFolderDialog(final Activity activity, final TabHistoryFragment fragment, String defaultName) {
        ConfirmDialog.DialogBuilder builder;
        boolean tabletMode = isTabletMode();

        if (tabletMode) {
            builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        } else {
            builder = BrowserUtils2.newDialogBuilder(activity);
        }

        builder.title = activity.getString(R.string.create_new_folder);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);

        builder.customView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);

        final EditText folderNameInput = builder.customView.findViewById(R.id.edit_folder_name);
        ViewUtils.setBackground(folderNameInput, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // 设置默认文件夹名称
        if (defaultName != null && !TextUtils.isEmpty(defaultName)) {
            folderNameInput.setText(defaultName);
        }
        // With select-all on focus, the first keystroke replaces the default name.
        folderNameInput.setSelectAllOnFocus(true);
        folderNameInput.requestFocus();

        // 延迟显示键盘
        DelayedTasks.schedule("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(folderNameInput, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(folderNameInput, activity);
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = folderNameInput.getText().toString().trim();

                if (TextUtils.isEmpty(folderName)) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }

                dialog.dismiss();

                // 创建新书签文件夹
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(folderName);
                bookmarkItem.setAddress(String.valueOf(System.currentTimeMillis()));
                bookmarkItem.setType(1);
                bookmarkItem.setParentId(TabHistoryFragment.history.peek());
                bookmarkItem.setCreateTime(System.currentTimeMillis());
                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                bookmarkItem.setPosition(TabHistoryFragment.history.size() - 1);

                int result = BookmarkManager.getInstance().insert(bookmarkItem);
                ToastUtil.show(activity, result);

                // The refresh is called directly here, while the edit and rename dialogs post
                // theirs through runOnUiThread.
                fragment.refreshView();
            }
        };

        ThemeManager.getInstance().applyTo(builder.customView);
        if (tabletMode) {
            new ThemedDialog(activity, builder).show();
        } else {
            ConfirmDialog.show(activity, builder);
        }
    }

    /**
     * 删除对话框
     * 显示删除确认对话框
     *
     * @param activity 当前Activity
     * @param callback 回调接口
     * @param message  确认消息
     */
    public static void showDeleteDialog(final Activity activity, final DialogCallback callback, String message) {
        // The phone-style builder is always used, with a plain message and no custom view,
        // whatever isTabletMode returns.
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);

        builder.title = activity.getString(R.string.delete);
        builder.message = message;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.delete);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        // No deletion happens here. The caller acts in onComplete after the dialog is dismissed.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        ConfirmDialog.show(activity, builder);
    }

    /**
     * 对话框回调接口
     * 定义对话框的各种回调事件
     */
    public interface DialogCallback {
        /**
         * 对话框关闭时回调
         */
        void onDismiss();

        /**
         * 用户取消操作时回调
         */
        void onCancel();

        /**
         * 用户完成操作时回调
         */
        void onComplete();
    }

    /**
     * 限制名称长度
     *
     * @param name 原始名称
     * @param ext  文件扩展名
     * @return 限制后的名称
     */
    private static String limitNameLength(String name, String ext) {
        // Null or empty names are returned unchanged. Otherwise the name is cut to
        // getMaxNameLength(ext): a 210-character base with ".pdf" keeps its first 196 characters.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        int maxLen = getMaxNameLength(ext);
        if (name.length() > maxLen) {
            return name.substring(0, maxLen);
        }
        return name;
    }

    /**
     * 检查文件名包含非法字符
     *
     * @param name 文件名
     * @return 包含非法字符返回true
     */
    static boolean containsIllegalChar(CharSequence name) {
        // Delegates to hasIllegalChar, so null and empty input both give false.
        return hasIllegalChar(name);
    }

    /**
     * 检查字符是否非法
     *
     * @param c 字符
     * @return 非法返回true
     */
    static boolean isIllegalChar(char c) {
        return isIllegalFileChar(c);
    }

    /**
     * 保存PDF
     *
     * @param activity     Activity
     * @param webView      WebView
     * @param name         文件名
     * @param downloadInfo 下载信息
     */
    static void savePdf(Activity activity, WebView webView, String name, DownloadInfo downloadInfo) {
        // Passes straight through to confirmSavePdf with the same arguments.
        confirmSavePdf(activity, webView, name, downloadInfo);
    }

    /**
     * 打开应用设置
     *
     * @param activity Activity
     * @param pkg      包名
     */
    public static void openAppSettings(Activity activity, String pkg) {
        // The action string equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the data URI
        // is package:<pkg>. Request code 300 reaches the activity's result handler. Any exception
        // from starting the activity is caught and nothing further happens.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", pkg, null));
        try {
            activity.startActivityForResult(intent, 300);
        } catch (Exception e) {
        }
    }

    /**
     * 检查字符序列是否包含非法字符
     *
     * @param sequence 字符序列
     * @return 包含非法字符返回true
     */
    private static boolean hasIllegalChar(CharSequence sequence) {
        // A null sequence gives false. The scan stops at the first character that
        // isIllegalFileChar rejects.
        if (sequence == null) return false;
        for (int i = 0; i < sequence.length(); i++) {
            if (isIllegalFileChar(sequence.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建带水波纹效果的圆角背景Drawable
     * 支持选择性圆角
     *
     * @param normalColor       正常状态背景颜色
     * @param rippleColor       点击状态颜色
     * @param cornerRadiusPx    圆角半径(px)
     * @param topLeft           左上角是否圆角
     * @param topRight          右上角是否圆角
     * @param bottomRight       右下角是否圆角
     * @param bottomLeft        左下角是否圆角
     * @return 水波纹Drawable
     */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor, float cornerRadiusPx,
                                                boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        // 构建从上到下顺时针的圆角半径数组(左上/右上/右下/左下)
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The visible background gets the same radius on all four corners. Only the ripple mask
        // below uses the per-corner flags.
        gradientDrawable.setCornerRadius(cornerRadiusPx);
        gradientDrawable.setColor(normalColor);

        // Eight values hold one x and one y radius per corner, clockwise from top-left. A corner
        // whose flag is false stays 0, which makes it square.
        float[] radii = new float[8];
        if (topLeft) {
            radii[0] = radii[1] = cornerRadiusPx;
        }
        if (topRight) {
            radii[2] = radii[3] = cornerRadiusPx;
        }
        if (bottomRight) {
            radii[4] = radii[5] = cornerRadiusPx;
        }
        if (bottomLeft) {
            radii[6] = radii[7] = cornerRadiusPx;
        }

        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // The gradient is the content drawn at rest. The ShapeDrawable is the mask, so the ripple
        // is clipped to the selectively rounded outline.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), gradientDrawable, shapeDrawable);
    }

    /**
     * Runs when a download task already exists for the page. ActivityGuard.check is called first,
     * and WebDownloadHandler supplies the confirmation builder. Confirming hides that task from
     * the download list, starts the PDF export, shows the saving toast and then dismisses.
     */
    private static void confirmSavePdf(final Activity activity, final WebView webView, final String name,
                                        final DownloadInfo downloadInfo) {
        ActivityGuard.check(activity);
        ConfirmDialog.DialogBuilder builder = WebDownloadHandler.buildConfirmDialog(activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.getInstance().hideTask(downloadInfo);
                PdfExporter.export(activity, webView, name);
                ToastUtil.show(activity, activity.getResources().getString(R.string.saving_as_PDF));
                dialog.dismiss();
            }
        };
        new ConfirmDialog(activity, builder).show();
    }

    /**
     * Removes rejected characters from each edit instead of refusing the whole edit. For example,
     * typing or pasting "a*b?" inserts "ab" and shows the rule toast.
     */
    private static InputFilter createNameFilter(final Context context) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Null source or an empty range, as in a pure deletion, returns null, which tells
                // the field to accept the edit unchanged.
                if (source == null || start >= end) {
                    return null;
                }
                StringBuilder builder = new StringBuilder(end - start);
                boolean blocked = false;
                for (int index = start; index < end; index++) {
                    char value = source.charAt(index);
                    if (isIllegalChar(value)) {
                        blocked = true;
                        continue;
                    }
                    builder.append(value);
                }
                // Returning null when nothing was removed keeps the source's spans. Only a changed
                // edit returns the rebuilt, span-free text.
                if (!blocked) {
                    return null;
                }
                ToastUtil.show(context, String.format(
                        context.getString(R.string.rename_input_fliter),
                        "\\/:*?\"<>|"));
                return builder;
            }
        };
    }

    /**
     * Limits the field's total length to maxLength. For example, with maxLength 196 and 190
     * characters present, pasting 10 characters over no selection gives need=190 and allow=6, so
     * the first 6 are kept and the too-long toast is shown.
     */
    private static InputFilter createLengthFilter(final Context context, final int maxLength) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // need is the length left in the field once the replaced range dstart..dend is
                // taken out.
                int need = (dest.length() - (dend - dstart));
                int allow = maxLength - need;
                // A full field rejects the whole insertion by returning an empty string, and the
                // too-long toast is shown.
                if (allow <= 0) {
                    ToastUtil.show(context, context.getString(R.string.file_name_too_long));
                    return "";
                }
                // The edit fits, so null accepts it unchanged.
                if (allow >= end - start) {
                    return null;
                }
                ToastUtil.show(context, context.getString(R.string.file_name_too_long));
                return source.subSequence(start, start + allow);
            }
        };
    }

    /**
     * Android applies filters in array order, each seeing the previous one's output. Text is
     * therefore cut to length before illegal characters are stripped, and the result can end up
     * shorter than the limit.
     */
    private static InputFilter[] createInputFilters(Context context, int maxLength) {
        return new InputFilter[]{createLengthFilter(context, maxLength), createNameFilter(context)};
    }

    /**
     * 获取弹出窗口背景资源
     * 根据当前主题模式返回日间/夜间背景
     *
     * @return 背景资源ID
     */
    public static int getPopupBackgroundRes() {
        if (ThemeManager.getInstance().loadNightMode()) {
            return R.drawable.popup_window_bg_night;
        }
        return R.drawable.popup_window_bg_day;
    }

    /**
     * The limit is 200 minus the extension's length, never below 1. An empty extension gives 200,
     * ".mht" gives 196, and an extension of 200 or more characters still gives 1.
     */
    private static int getMaxNameLength(String ext) {
        return Math.max(1, 200
                - (TextUtils.isEmpty(ext) ? 0 : ext.length()));
    }

    /**
     * 创建底部圆角背景Drawable
     * 只有底部两个角为圆角，适用于弹出菜单底部
     *
     * @param cornerRadiusPx 圆角半径(px)
     * @return 底部圆角Drawable
     */
    public static Drawable createBottomRoundDrawable(int cornerRadiusPx) {
        // 默认颜色配置
        int normalColor = 0x00000000; // 透明背景
        // These colours are shared by the round, square, top and bottom factories below. Only the
        // corner flags and radius differ between them.
        int rippleColor = 0x80cccccc; // 灰色水波纹

        // 只有底部两个角为圆角
        return createRippleDrawable(normalColor, rippleColor, cornerRadiusPx,
                false, false, true, true);
    }

    /**
     * 创建方形背景Drawable
     * 生成方形水波纹背景
     *
     * @param unusedParam 未使用的参数
     * @return 方形Drawable
     */
    public static Drawable createSquareDrawable(int unusedParam) {
        // 默认颜色配置
        int normalColor = 0x00000000; // 透明背景
        // Passing radius 0 and all flags false gives square corners for both the background and
        // the ripple mask.
        int rippleColor = 0x80cccccc; // 灰色水波纹

        // 无圆角，方形显示
        return createRippleDrawable(normalColor, rippleColor, 0,
                false, false, false, false);
    }

    /**
     * 创建圆角背景Drawable
     * 四个角均为圆角的水波纹背景
     *
     * @param cornerRadiusPx 圆角半径(px)
     * @return 圆角Drawable
     */
    public static Drawable createRoundDrawable(int cornerRadiusPx) {
        // 默认颜色配置
        int normalColor = 0x00000000; // 透明背景
        int rippleColor = 0x80cccccc; // 灰色水波纹

        // 四个角均为圆角
        return createRippleDrawable(normalColor, rippleColor, cornerRadiusPx,
                true, true, true, true);
    }

    /**
     * 创建顶部圆角背景Drawable
     * 只有顶部两个角为圆角，适用于弹出菜单顶部
     *
     * @param cornerRadiusPx 圆角半径(px)
     * @return 顶部圆角Drawable
     */
    public static Drawable createTopRoundDrawable(int cornerRadiusPx) {
        // 默认颜色配置
        int normalColor = 0x00000000; // 透明背景
        int rippleColor = 0x80cccccc; // 灰色水波纹

        // 只有顶部两个角为圆角
        return createRippleDrawable(normalColor, rippleColor, cornerRadiusPx,
                true, true, false, false);
    }

    /**
     * 打开默认浏览器设置
     * 根据不同厂商和系统版本选择合适的跳转方式
     *
     * @param activity                Activity对象
     * @param requestDefaultIfPossible 当存在请求选项时是否优先请求
     * @param pkg                       包名
     */
    public static void openDefaultBrowserSettings(Activity activity, boolean requestDefaultIfPossible, String pkg) {
        // 获取设备厂商和品牌信息
        String manufacturer = Build.MANUFACTURER;
        // The brand is uppercased but the manufacturer is not. equalsIgnoreCase treats both alike,
        // but the case-sensitive contains test further down matches the literal's uppercase
        // entries reliably only for the brand.
        String brand = Build.BRAND.toUpperCase();

        // 判断是否为华为设备
        boolean isHuawei = "HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(brand);

        // 华为设备优先使用本地设置页
        if (requestDefaultIfPossible && (isHuawei || BrowserUtils2.isCustomRomDevice())) {
            Intent intent = new Intent(activity, DefaultBrowserActivity.class);
            activity.startActivity(intent);
            return;
        }

        // 收集需要检查的包名
        List<String> packages = new ArrayList<>();
        boolean useDefaultSettings = false;

        if (isHuawei) {
            // 华为平台特殊处理
            packages.add("com.huawei.android.internal.app");
            // For this vendor the system default-apps page is used only on API 24 (N) or higher
            // and when the version from the BrowserUtils2 helper is at most 4. Otherwise the
            // package check below decides.
            boolean versionThresholdMet = SdkVersions.isAtLeastN() && BrowserUtils2.getEmuiVersion() <= 4;
            useDefaultSettings = versionThresholdMet;
        } else if ("LENOVO".equalsIgnoreCase(manufacturer) || "LENOVO".equalsIgnoreCase(brand)) {
            // 联想平台特殊处理
            packages.add("com.zui.resolver");
            packages.add("android");
            useDefaultSettings = false;
        } else {
            // 其他平台默认处理
            packages.add("android");
            boolean supportsDefaultApps = SdkVersions.isAtLeastN();
            // Substring matching against the literal: a manufacturer or brand value found anywhere
            // inside it counts as a hit and turns off the default-apps page.
            boolean blocklistHit = "***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer)
                    || "***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand);
            useDefaultSettings = supportsDefaultApps && !blocklistHit;
        }

        // 使用新的默认应用设置页面
        if (useDefaultSettings) {
            try {
                activity.startActivityForResult(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"), 302);
                return;
            } catch (Exception e) {
                Logger.log("AppLog", "Default apps settings not exist");
                return;
            }
        }

        // 使用传统的包名检查方式
        boolean needShowWebPage = false;
        // pkg is compared with the collected names. A match opens the website, and anything else
        // opens the app-details page for pkg. For example, a device below API 24 that matches no
        // vendor check, with pkg "android", gets the website.
        for (String pkgInList : packages) {
            if (pkgInList.equals(pkg)) {
                needShowWebPage = true;
                break;
            }
        }

        if (needShowWebPage) {
            // 需要显示网页的情况
            openBrowserWebsite(activity);
        } else {
            // 打开应用详情页
            openAppSettings(activity, pkg);
        }
    }

    /**
     * Asks the system role manager to make this app the browser. It returns true only when the
     * request screen was launched: API 29 or higher, the browser role available and not already
     * held. Otherwise it does nothing and returns false.
     */
    public static boolean requestDefaultBrowser(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)
                    && !roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER);
                // The uptime clock is recorded just before launch in the public static field, so
                // other code can measure time since the last request. This clock does not advance
                // during deep sleep.
                lastRoleRequestTime = SystemClock.uptimeMillis();
                activity.startActivityForResult(intent, 301);
                return true;
            }
        }
        return false;
    }

    /**
     * The nine characters shown in the rule toast are rejected, and so are '[' and ']'. The
     * default branch also rejects control characters 0 through 31 and DEL (127).
     */
    private static boolean isIllegalFileChar(char c) {
        switch (c) {
            case '/':
            case '\\':
            case ':':
            case '*':
            case '?':
            case '"':
            case '<':
            case '>':
            case '|':
            case '[':
            case ']':
                return true;
            default:
                return c <= 31 || c == 127;
        }
    }

    /**
     * 检查浏览器角色是否可用
     * 仅Android Q及以上版本支持
     *
     * @param activity Activity对象
     * @return 角色可用返回true
     */
    public static boolean isBrowserRoleAvailable(Activity activity) {
        // Q is API 29, the first level with RoleManager. Unlike requestDefaultBrowser, this method
        // does not check whether the role is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            return roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER);
        }
        return false;
    }

    /**
     * True when any one of the three device states holds. Every name dialog except the delete
     * dialog uses this to choose its builder and dialog class.
     */
    public static boolean isTabletMode() {
        return DeviceStateUtil.isTablet() || DeviceStateUtil.isFoldable() || DeviceStateUtil.isDesktopMode();
    }

    /**
     * 安全关闭对话框
     * 仅当对话框显示且附加到窗口时才关闭
     *
     * @param dialog 要关闭的对话框
     * @return 关闭成功返回true
     */
    public static boolean dismissDialogSafely(Dialog dialog) {
        // Returns false without calling dismiss when the dialog is null or not showing, or when
        // its window or decor view is absent or detached.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        if (decorView == null || !decorView.isAttachedToWindow()) {
            return false;
        }
        try {
            dialog.dismiss();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 安全关闭PopupWindow
     * 仅当PopupWindow显示时才关闭
     *
     * @param popupWindow 要关闭的PopupWindow
     * @return 关闭成功返回true
     */
    public static boolean dismissPopupSafely(PopupWindow popupWindow) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return false;
        }
        try {
            // Only a showing popup is dismissed. A dismiss that throws IllegalArgumentException is
            // reported as false.
            popupWindow.dismiss();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Opens a fixed http address with a VIEW intent that has DEFAULT and BROWSABLE categories, so
     * any browser can handle it. It adds an extra keyed by this app's package name and uses
     * request code 301, the same code requestDefaultBrowser uses.
     */
    public static void openBrowserWebsite(Activity activity) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.putExtra(activity.getPackageName(), "ExampleVendor");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setDataAndType(Uri.parse("http://www.vendor.example"), null);
        activity.startActivityForResult(intent, 301);
    }

    /**
     * setText passes through any filters already set on the field, so the length is read back from
     * the field rather than from text. For example, 205 characters under a 200 limit leave 200 in
     * the field, and the selection becomes 0..200, which stays within the text.
     */
    private static void setTextAndSelectAll(AppCompatEditText editText, String text) {
        editText.setText(text);
        int length = editText.getText() == null ? 0 : editText.getText().length();
        if (length > 0) {
            editText.setSelection(0, length);
        }
    }
}
