/*
 * Gathers the resource ids of the rating and sharing texts as named constants, so AppStoreUtils
 * refers to them through this one place rather than through R.
 */
package app.utils;

import org.easyweb.browser.R;

/**
 * The string resources of {@link AppStoreUtils}.
 */
public final class StringIds {
   /** Toast shown once the store page opened for rating. */
   public static final int storeOpenedToast = R.string.rate_store_opened;
   /** Title of the share chooser and subject of the shared text. */
   public static final int shareTitle = R.string.share_app_title;
   /** Text put before the store link in the shared text. */
   public static final int shareTextPrefix = R.string.share_app_text_prefix;

   private StringIds() {
   }
}
