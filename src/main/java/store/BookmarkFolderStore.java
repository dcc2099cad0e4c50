/*
 * Keeps the folder picker's full list of folders and the list on screen. Both are in depth-first
 * order, where a folder's sub-folders follow it with higher folder levels. insert adds a new
 * folder to both lists by the same rule and reports where it landed on screen. getComparator
 * supplies the user's bookmark sort order for search results.
 */
package store;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.browser2.BookmarkSorter;

/**
 * The folders of the folder picker: all folders as loaded (depth first, each followed by its
 * sub-folders) and the list on screen, which a search narrows.
 */
public class BookmarkFolderStore {
    private final List<BookmarkItem> items = new ArrayList<>();
    private final List<BookmarkItem> folders = new ArrayList<>();

    /** All folders, the root row included once it is loaded. */
    public List<BookmarkItem> getItems() {
        return items;
    }

    /** The folders on screen. */
    public List<BookmarkItem> getFolders() {
        return folders;
    }

    /**
     * Puts a newly created folder in its place in both lists, after its parent and the parent's
     * sub-folders, and returns its position in the list on screen (-1 when its parent is not
     * shown).
     */
    public int insert(BookmarkItem folder) {
        int index = insertAfterParent(folders, folder);
        if (items != folders) {
            insertAfterParent(items, folder);
        }
        return index;
    }

    private static int insertAfterParent(List<BookmarkItem> list, BookmarkItem folder) {
        int parent = -1;
        for (int i = 0; i < list.size(); i++) {
            BookmarkItem item = list.get(i);
            // the root row has id -1 and level -1
            if (item.getId() == folder.getParentId() && (folder.getParentId() != -1 || item.getFolderLevel() == -1)) {
                parent = i;
                break;
            }
        }
        if (parent < 0) {
            return -1;
        }
        int level = list.get(parent).getFolderLevel();
        int index = parent + 1;
        // Skips the parent's whole subtree. For example, with the parent at 2 (level 0), rows 3
        // and 4 at levels 1 and 2, and row 5 at level 0, the new folder is inserted at 5.
        while (index < list.size() && list.get(index).getFolderLevel() > level) {
            index++;
        }
        list.add(index, folder);
        return index;
    }

    /** The order of a search result: the bookmark sort mode the user chose. */
    public Comparator<BookmarkItem> getComparator() {
        return BookmarkSorter.getInstance().getComparator();
    }
}
