/*
 * Hosts the bookmark screen: initData places a BookmarkStyleAFragment in the fragment container
 * under BookmarkBaseFragment.TAG, and later lookups find it again by that tag. Back presses are
 * handled in a fixed order. First any sub-fragment found by closeTopFragment is removed with a
 * slide animation, then the main fragment's select mode, selection helper and folder history are
 * unwound, and only then does the activity finish. Activity results go to DocumentPicker's backup
 * and import handlers, and the observer created in initData is released in onDestroy.
 */
package com.prisario.browser.activity;

import app.bookmark.ui.BookmarkBaseFragment;
import app.bookmark.ui.BookmarkFolderTreeFragment;
import app.bookmark.ui.BookmarkNewFolderFragment;
import app.bookmark.ui.BookmarkStyleAFragment;
import app.browser2.DocumentPicker;
import app.browser2.FragmentUtil;
import app.browser2.KeyboardVisibilityObserver;
import base.TabHistoryFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import kotlin.Unit;

public class BookmarkActivity extends WebBaseActivity {

    /**
     * Created in initData, then released and cleared in onDestroy; the null check there covers a
     * destroy that happens before initData ran.
     */
    private KeyboardVisibilityObserver contentController;

    /**
     * Returns null when no fragment carries the tag, for example before the transaction committed
     * in initData has run, so callers check for null.
     */
    private BookmarkStyleAFragment getTabManagerFragment() {
        return (BookmarkStyleAFragment) getSupportFragmentManager().findFragmentByTag(BookmarkBaseFragment.TAG);
    }

    /**
     * Callback for the observer: refreshes the window insets and returns null as the Kotlin Unit
     * result the callback type expects.
     */
    private Unit createEmptyResult() {
        refreshWindowInsets();

        return null;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BookmarkActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first callback ignores its integer and does nothing; only the second one triggers an
        // insets refresh.
        contentController = new KeyboardVisibilityObserver(this, integer -> null,
                () -> createEmptyResult());

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new BookmarkStyleAFragment(), BookmarkBaseFragment.TAG).commit();
    }



    /**
     * Removes at most one fragment per call by checking three tags in a fixed order, and returns
     * true if it removed one so onBackPressed stops there; the first tag is looked up exactly as
     * the string shown.
     */
    public boolean closeTopFragment() {
        BookmarkFolderTreeFragment folderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (folderTreeFragment != null) {
            FragmentUtil.removeFragment(this, folderTreeFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        BookmarkNewFolderFragment newFolderFragment = (BookmarkNewFolderFragment) getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment");
        if (newFolderFragment != null) {
            FragmentUtil.removeFragment(this, newFolderFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        BookmarkFolderTreeFragment folderTreeFragment1 = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        if (folderTreeFragment1 != null) {
            FragmentUtil.removeFragment(this, folderTreeFragment1, R.anim.right_in, R.anim.right_out);
            return true;
        }
        return false;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same result goes to the backup handler first and then to the import handler.
        DocumentPicker.handleBackupResult(this, requestCode, resultCode, data);
        DocumentPicker.handleImportResult(this, requestCode, resultCode, data);
    }

    // Back closes open sub-fragments first, then leaves select modes, then walks up the folder history
    @Override
    public void onBackPressed() {
        if (closeTopFragment()) {
            return;
        }
        BookmarkStyleAFragment bookmarkStyleAFragment = getTabManagerFragment();
        if (bookmarkStyleAFragment != null) {
            if (bookmarkStyleAFragment.isSelectMode()) {
                bookmarkStyleAFragment.exitSelectMode();
                return;
            }
            if (bookmarkStyleAFragment.isSelectionHelperShowing()) {
                bookmarkStyleAFragment.releaseSelectionHelper();
                return;
            }
            // When the top of the shared TabHistoryFragment.history stack is not -1, back goes up
            // one folder through popFolder instead of leaving the activity.
            if(TabHistoryFragment.history.peek()!=-1){
                bookmarkStyleAFragment.popFolder();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (contentController != null) {
            contentController.release();
            contentController = null;
        }
        super.onDestroy();
    }
}
