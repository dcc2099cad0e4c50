/*
 * A form fragment for adding a bookmark for the current page, or for editing or deleting the
 * bookmark that matches its URL, with a folder choice and an option to also store the page as a
 * home page item. Two argument flags pick the mode. The fields are filled from the
 * WebViewManager's current URL and title. State is shared with the folder picker through the
 * static fields BookmarkAddDialog.currentBookmark, BookmarkAddDialog.isShowing and
 * BookmarkManager.selectedFolder. A folder picked elsewhere arrives as a BookmarkEvent over
 * EventBus and updates the folder label. Confirm or delete runs the store work on
 * BackgroundExecutor and then closes the surrounding BookmarkAddDialog.
 */
package app.bookmark.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import app.bookmark.event.BookmarkEvent;
import app.browser.BrowserDatabase;
import app.browser2.BrowserUtils2;
import app.browser2.ThemeDrawables;
import app.dialog.BookmarkAddDialog;
import app.prefs.BookmarkManager;
import app.search.TabStateListener;
import app.search.WebViewManager;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import base.BaseFragment;
import base.TabHistoryFragment;

import bookmarkstore.BookmarkStore;

import executor.BackgroundExecutor;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.HomePageItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.easyweb.browser.R;

public class AddBookmarkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Folder whose id is on top of TabHistoryFragment.history; it is looked up only in the
     * showAllFunctions add mode. saveBookmark uses it as the parent when the user did not pick a
     * folder.
     */
    private BookmarkItem parentItem; //父级文件夹项
    private TextView folderView; //目录显示，所属文件夹文字图标
    private EditText addressEdit, titleEdit; //地址与标题
    /**
     * Read from the "show_all_functions" argument. When true, the title and address fields are not
     * prefilled, and the negative button never deletes.
     */
    private boolean showAllFunctions = false;
    private AppCompatCheckBox homepageCheck; //是否设为首页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is checked again in onViewInflated, because onDestroyView
        // unregisters while the fragment instance can outlive its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * First looks for the dialog directly in the activity. Only if none is found does it ask every
     * top-level fragment through findInParent, and it dismisses each match rather than stopping at
     * the first. Activities that are not AppCompatActivity are left untouched.
     */
    private void dismissFolderPicker() {
        if (activity instanceof AppCompatActivity) {
            Fragment f = BookmarkAddDialog.findInActivity((AppCompatActivity) activity);
            if (f instanceof BookmarkAddDialog) {
                ((BookmarkAddDialog) f).dismiss(); //移除书签文件夹选择窗口
            } else {
                for (Fragment fg : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                    f = BookmarkAddDialog.findInParent(fg);
                    if (f instanceof BookmarkAddDialog) {
                        ((BookmarkAddDialog) f).dismiss(); //移除书签文件夹选择窗口
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_bookmark1;
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle bundle) {
        // The view can be recreated after onDestroyView unregistered this fragment, so it
        // registers again here. The isRegistered check avoids EventBus rejecting a second
        // registration when onCreate already did it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both flags stay false when the fragment was created without arguments.
        boolean isEdit = false;
        if (getArguments() != null) {
            showAllFunctions = getArguments().getBoolean("show_all_functions", false);
            isEdit = getArguments().getBoolean("edit_mode", false);
        }

        folderView = (TextView) view.findViewById(R.id.select_folder); //显示所属文件夹
        folderView.setOnClickListener(this);
        folderView.setBackground(ThemeDrawables.createFocusDrawable(activity.getResources()));
        TextView negativeButton = (TextView) view.findViewById(R.id.common_dialog_negative);
        negativeButton.setOnClickListener(this);
        BrowserUtils2.applyTextStyle(negativeButton);

        // The current tab's URL serves both to prefill the address and, in edit mode, to find the
        // existing bookmark.
        String url = WebViewManager.getInstance().getUrl();
        // title
        TextView textView = (TextView) view.findViewById(R.id.fragment_add_bookmark_title);
        if (isEdit) {
            // Overwrites the shared currentBookmark with the match for this URL, possibly null. A
            // null result makes the label and save logic fall through to the add cases.
            BookmarkAddDialog.currentBookmark = BookmarkManager.getInstance().findByUrl(url);
            textView.setText(R.string.edit_bookmark);
        } else {
            textView.setText(R.string.add_to);
        }
        // address and title.
        titleEdit = (EditText) view.findViewById(R.id.edit_title);
        addressEdit = (EditText) view.findViewById(R.id.edit_address);
        ViewUtils.setBackground(titleEdit, ThemeDrawables.createFocusDrawable(activity.getResources()));
        ViewUtils.setBackground(addressEdit, ThemeDrawables.createFocusDrawable(activity.getResources()));

        // The label names the edited bookmark's parent, the folder on top of the history stack (id
        // -1 when there is no history), or the shared selectedFolder, in that order of preference.
        // Any null folder shows as the root directory.
        if (BookmarkAddDialog.currentBookmark != null) { // 编辑书签
            BookmarkItem parent = BookmarkManager.getInstance().findById(BookmarkAddDialog.currentBookmark.getParentId());
            folderView.setText(parent == null ? activity.getString(R.string.root_directory) : parent.getTitle());
            negativeButton.setText(R.string.delete);
        } else if (showAllFunctions) { // 添加书签
            parentItem = BookmarkManager.getInstance().findById(TabHistoryFragment.history == null ? -1 : TabHistoryFragment.history.peek());
            folderView.setText(parentItem == null ? activity.getString(R.string.root_directory) : parentItem.getTitle());
            negativeButton.setText(R.string.cancel);
        } else {
            folderView.setText(BookmarkManager.selectedFolder == null ? activity.getString(R.string.root_directory) : BookmarkManager.selectedFolder.getTitle());
            negativeButton.setText(R.string.cancel);
        }

        View parent = view.findViewById(R.id.select_folder_parent);
        TextView positiveButton = (TextView) view.findViewById(R.id.common_dialog_positive);
        positiveButton.setOnClickListener(this);
        BrowserUtils2.applyWhiteTextStyle(positiveButton);

        // 全屏显示时, 不显示、设置编辑框，标题与地址的值。
        if (WebViewManager.getInstance().isFullscreen() || showAllFunctions) {
            parent.setVisibility(showAllFunctions ? View.VISIBLE : View.GONE);
        } else {
            titleEdit.setText(BookmarkAddDialog.currentBookmark != null ? BookmarkAddDialog.currentBookmark.getTitle() : WebViewManager.getInstance().getTitle());
            // The bundled home page is not copied into the address field, so confirming there
            // fails the empty-address check unless the user types one.
            if (!("file:///android_asset/home/home_page.html").equals(url)) {
                addressEdit.setText(url);
            }
            parent.setVisibility(View.VISIBLE);
        }

        homepageCheck = (AppCompatCheckBox) view.findViewById(R.id.add_to_homepage_check);
        view.findViewById(R.id.add_to_homepage).setOnClickListener(this);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    /**
     * Besides updating the label, sets isShowing, which saveBookmark reads as "the user picked a
     * folder" when deciding whether to move or re-parent. Events arriving after the activity is
     * destroyed are ignored.
     */
    @Subscribe
    public void onEventSelectedBookmarkFolderChanged(BookmarkEvent event) {
        if (!activity.isDestroyed()) {
            BookmarkManager.selectedFolder = event.getFolder();
            BookmarkAddDialog.isShowing = true;
            if (folderView != null) {
                folderView.setText(BookmarkManager.selectedFolder == null ? activity.getString(R.string.root_directory) : BookmarkManager.selectedFolder.getTitle());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Asks BookmarkAddDialog to switch to its folder page (page 1). It uses the same search
        // order as dismissFolderPicker but stops at the first match, and returns without
        // dismissing anything.
        if (id == R.id.select_folder) { //所属文件夹
            if (activity instanceof AppCompatActivity) { //优先父窗体作为宿主
                Fragment f = BookmarkAddDialog.findInActivity((AppCompatActivity) activity);
                if (f instanceof BookmarkAddDialog) {
                    ((BookmarkAddDialog) f).setCurrentPage(1); //显示书签文件夹选择窗口
                    return;
                } else {
                    for (Fragment fg : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                        f = BookmarkAddDialog.findInParent(fg);
                        if (f instanceof BookmarkAddDialog) {
                            ((BookmarkAddDialog) f).setCurrentPage(1); //显示书签文件夹选择窗口
                            return;
                        }
                    }
                }
            }
            return;
        } else if (id == R.id.add_to_homepage) { //是否设为首页
            // The whole row toggles the checkbox, not just the box itself.
            homepageCheck.setChecked(!homepageCheck.isChecked());
            return;
        } else if (id == R.id.common_dialog_negative) { //取消或删除
            // Deletes only when editing outside showAllFunctions; otherwise this acts as cancel.
            // The URL is read on the UI thread before the task is queued, and both cases fall
            // through to dismissFolderPicker.
            if (!showAllFunctions && BookmarkAddDialog.currentBookmark != null) {
                String url = WebViewManager.getInstance().getUrl();
                BackgroundExecutor.execute(() -> deleteBookmark(url));
            }
        } else if (id == R.id.common_dialog_positive) { //确定
            String title = titleEdit.getText().toString();
            // An empty title or address shows a toast and returns before dismissFolderPicker, so
            // the form stays open for correction.
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(activity, R.string.title_invalid);
                return;
            }
            String url = addressEdit.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.show(activity, R.string.address_invalid);
                return;
            }

            // Built on every confirm but used only by the insert branches. When an existing
            // bookmark is edited, currentBookmark is updated instead.
            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setTitle(title);
            bookmarkItem.setUrl(url);
            bookmarkItem.setCreateTime(System.currentTimeMillis());
            bookmarkItem.setUpdateTime(System.currentTimeMillis());
            // The save is queued and the picker is dismissed right away, without waiting for the
            // store write.
            BackgroundExecutor.execute(() -> saveBookmark(title, url, bookmarkItem));
        } else {
            return;
        }
        // Reached only from the cancel/delete and confirm branches; every other branch returned
        // earlier.
        dismissFolderPicker();
    }

    /**
     * Runs on the background executor. It branches on whether a folder is selected, then on edit
     * versus add, then on whether the picker set isShowing. A new or moved bookmark goes just
     * after the folder's own position: a folder at position 4 gives the bookmark position 5.
     * Afterwards it notifies listeners and, if the checkbox is on, also inserts a home page item.
     */
    private void saveBookmark(String title, String url, BookmarkItem bookmarkItem) {
        if (BookmarkManager.selectedFolder != null) { //只能在当前目录添加，位置紧随此书签之后
            int i = BookmarkManager.selectedFolder.getPosition();
            if (BookmarkAddDialog.currentBookmark != null) { //现存书签编辑或移动新目录
                BookmarkAddDialog.currentBookmark.setTitle(title);
                BookmarkAddDialog.currentBookmark.setUrl(url);
                if (BookmarkAddDialog.isShowing) { //显示文件夹选择窗口
                    // An edited bookmark is moved only when a folder was picked and it differs
                    // from the current parent; otherwise it keeps its parent and position.
                    if (BookmarkManager.selectedFolder.getId() != BookmarkAddDialog.currentBookmark.getParentId()) { //所属文件夹有变动
                        BookmarkAddDialog.currentBookmark.setParentId(BookmarkManager.selectedFolder.getId());
                        BookmarkAddDialog.currentBookmark.setPosition(i + 1);
                    }
                }
                BookmarkManager.getInstance().updateBookmark(BookmarkAddDialog.currentBookmark);
                ToastUtil.show(activity, R.string.add_bookmark_success);
            } else if (showAllFunctions) { //添加新书签
                // A picked folder wins over parentItem. If neither applies, the new item keeps
                // BookmarkItem's default parent and position.
                if (BookmarkAddDialog.isShowing) { //显示文件夹选择，书签所属父级变动了
                    bookmarkItem.setParentId(BookmarkManager.selectedFolder.getId());
                    bookmarkItem.setPosition(i + 1);
                } else if (parentItem != null) { //内部添加书签，依然紧随当前
                    bookmarkItem.setParentId(parentItem.getId());
                    bookmarkItem.setPosition(parentItem.getPosition() + 1);
                }
                ToastUtil.show(activity, BookmarkStore.getInstance().insertBookmark(bookmarkItem));
            } else {
                bookmarkItem.setParentId(BookmarkManager.selectedFolder.getId());
                bookmarkItem.setPosition(i + 1);
                ToastUtil.show(activity, BookmarkStore.getInstance().insertBookmark(bookmarkItem));
            }
            // isShowing is cleared only after saving with a selected folder; the root branch below
            // leaves it as it was.
            BookmarkAddDialog.isShowing = false;
        } else { //在根目录下添加
            if (BookmarkAddDialog.currentBookmark != null) { //现存书签编辑或移动新目录
                BookmarkAddDialog.currentBookmark.setTitle(title);
                BookmarkAddDialog.currentBookmark.setUrl(url);
                // Picking the root moves an edited bookmark to parent -1 at position 0.
                if (BookmarkAddDialog.isShowing) { //显示文件夹选择窗口
                    BookmarkAddDialog.currentBookmark.setParentId(-1);
                    BookmarkAddDialog.currentBookmark.setPosition(0);
                }
                BookmarkManager.getInstance().updateBookmark(BookmarkAddDialog.currentBookmark);
                ToastUtil.show(activity, R.string.add_bookmark_success);
            } else if (showAllFunctions) { //添加新书签
                if (parentItem != null) { //内部添加书签，依然紧随当前
                    bookmarkItem.setParentId(parentItem.getId());
                    bookmarkItem.setPosition(parentItem.getPosition() + 1);
                }
                ToastUtil.show(activity, BookmarkStore.getInstance().insertBookmark(bookmarkItem));
            } else {
                // No parent or position is set, so the insert uses the item's defaults.
                ToastUtil.show(activity, BookmarkStore.getInstance().insertBookmark(bookmarkItem));
            }
        }

        // Runs after every branch, so open bookmark lists refresh whether a bookmark was inserted
        // or updated.
        BookmarkAddDialog.notifyBookmarksChanged();

        if (homepageCheck.isChecked()) { //同时设为主页
            HomePageItem homePageItem = new HomePageItem();
            homePageItem.setTitle(title);
            homePageItem.setUrl(url);
            // The insert result alone decides the toast. The tab listener is told about the new
            // home page only on success, and only if one is registered.
            if (BrowserDatabase.getInstance().insertHomePage(homePageItem)) {
                TabStateListener listener = WebViewManager.getInstance().getTabStateListener();
                if (listener != null) {
                    listener.onHomePageChanged();
                }
                ToastUtil.show(activity, R.string.add_home_success);
            } else {
                ToastUtil.show(activity, R.string.add_home_failed);
            }
        }
    }

    /**
     * Deletes by the page URL rather than by currentBookmark's id. An empty URL does nothing, not
     * even the change notification.
     */
    private void deleteBookmark(String url) {
        if (!TextUtils.isEmpty(url)) {
            BookmarkStore.getInstance().deleteByUrl(url);
            BookmarkAddDialog.notifyBookmarksChanged();
            ToastUtil.show(activity, R.string.delete_success);
        }
    }

    /**
     * Builds the fragment with the flags that onViewInflated reads.
     */
    public static AddBookmarkFragment newInstance(boolean showAllFunctions, boolean isEdit) {
        // These keys must match the ones read in onViewInflated. With isEdit set, the form looks
        // up an existing bookmark by the current URL.
        Bundle args = new Bundle();
        args.putBoolean("show_all_functions", showAllFunctions);
        args.putBoolean("edit_mode", isEdit);
        AddBookmarkFragment addBookmarkFragment = new AddBookmarkFragment();
        addBookmarkFragment.setArguments(args);
        return addBookmarkFragment;
    }
}
