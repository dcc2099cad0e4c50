/*
 * Keeps one app-wide bookmark ordering, chosen by an integer sort mode stored in AppPreferences,
 * and builds the matching Comparator. The mode is read once, when the singleton is first created.
 * getComparator builds the comparator lazily and caches it, and setSortMode saves the new mode and
 * rebuilds the cached comparator at once so the two stay in step. Every comparator puts null items
 * after non-null ones.
 */
package app.browser2;

import com.android.webviewlib.entity.BookmarkItem;

import common.ClipboardHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkSorter {
		private Comparator<BookmarkItem> comparator;
		/**
		 * Volatile so that the double-checked locking in getInstance never hands out a half-built
		 * instance.
		 */
		private static volatile BookmarkSorter instance;
		/**
		 * Defaults to 1, which no case in createComparator handles, so the default order is newest
		 * creation time first.
		 */
		private int sortMode = AppPreferences.getInstance().getInt("prisario_markdown_sort_by", 1);

		public static BookmarkSorter getInstance() {
				if (instance == null) {
						synchronized (BookmarkSorter.class) {
								if (instance == null) {
										instance = new BookmarkSorter();
								}
						}
				}
				return instance;
		}

		/**
		 * Any exception from the sort, such as one thrown by the comparator or by an unmodifiable
		 * list, is swallowed, and the caller is not told.
		 */
		public static void sortSafely(List<BookmarkItem> items, Comparator<BookmarkItem> comparator) {
				try {
						Collections.sort(items, comparator);
				} catch (Exception e) {
				}
		}

		public Comparator<BookmarkItem> createComparator() {
				// Mode 2 sorts by latest visit first, 3 by most visits first, and 0 by title sort
				// key ascending. Any other value sorts by newest creation time first.
				switch (sortMode) {
						case 2:
								return new Comparator<BookmarkItem>() {
										@Override
										public int compare(BookmarkItem first, BookmarkItem second) {
												if (first == null) {
														return second == null ? 0 : 1;
												}
												if (second == null) {
														return -1;
												}
												return Long.compare(second.getVisitTime(), first.getVisitTime());
										}
								};
						case 3:
								return new Comparator<BookmarkItem>() {
										@Override
										public int compare(BookmarkItem first, BookmarkItem second) {
												if (first == null) {
														return second == null ? 0 : 1;
												}
												if (second == null) {
														return -1;
												}
												return second.getVisitCount() - first.getVisitCount();
										}
								};
						case 0:
								return new Comparator<BookmarkItem>() {
										@Override
										public int compare(BookmarkItem first, BookmarkItem second) {
												if (first == null) {
														return second == null ? 0 : 1;
												}
												if (second == null) {
														return -1;
												}
												// Compares the keys that ClipboardHelper.toSortKey
												// gives for the two titles, in ascending order.
												return ClipboardHelper.toSortKey(first.getTitle()).compareTo(ClipboardHelper.toSortKey(second.getTitle()));
										}
								};
						default:
								return new Comparator<BookmarkItem>() {
										@Override
										public int compare(BookmarkItem a, BookmarkItem b) {
												if (a == null) {
														return b == null ? 0 : 1;
												}
												if (b == null) {
														return -1;
												}
												return Long.compare(b.getCreateTime(), a.getCreateTime());
										}
								};
				}
		}

		/**
		 * Returns the cached comparator, which is rebuilt only by setSortMode. A mode change made
		 * elsewhere would not reach it.
		 */
		public Comparator<BookmarkItem> getComparator() {
				if (comparator == null) {
						comparator = createComparator();
				}
				return comparator;
		}

		public int getSortMode() {
				return sortMode;
		}

		/**
		 * The mode is persisted under the same key the field initializer reads, so it survives a
		 * restart.
		 */
		public void setSortMode(int mode) {
				sortMode = mode;
				AppPreferences.getInstance().putInt("prisario_markdown_sort_by", mode);
				comparator = createComparator();
		}
}
