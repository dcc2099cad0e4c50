/*
 * Gathers static UI helpers for theming, browsing history and media. History grouping passes each
 * entry through getDayStart and formatDate, and formatDate reuses the one lazily built dateFormat.
 * The theme helpers read ThemeManager and AppModes. setupNightMode installs a ThemeManager change
 * listener on its first call and only notifies it after that. getPathFromUri and pickImage catch
 * every exception instead of passing it on.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.widget.TooltipCompat;

import com.prisario.browser.entity.UserHistoryItem;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.easyweb.browser.R;

import app.search.WebViewManager;
import theme.ThemeManager;

public class BrowserUtils {
    /**
     * Shared date formatter, created on first use by formatDate and reused by every later call.
     */
    public static SimpleDateFormat dateFormat;

    /**
     * Picks the ad background drawable from the app mode, the theme's dark flag and the stored
     * night mode.
     */
    public static int getHomePageAdBackground() {
        // getAppMode returns 3, so the second branch is the one taken.
        int mode = AppModes.getAppMode();
        if (mode != 3 && mode != 4) {
            if(ThemeManager.getInstance().loadNightMode())
                return R.drawable.home_page_ad_bg_night;
            else
                return R.drawable.home_page_ad_bg_day_black;
        } else {
            // In modes 3 and 4, a non-dark theme always gets the white background whatever the
            // night mode. Only dark themes go on to the night or black choice.
            if (!ThemeManager.getInstance().getConfig().isDark()) {
                return R.drawable.home_page_ad_bg_day_white;
            }else {
                if(ThemeManager.getInstance().loadNightMode())
                    return R.drawable.home_page_ad_bg_night;
                else
                    return R.drawable.home_page_ad_bg_day_black;
            }
        }
    }

    /**
     * Formats as yyyy-MM-dd in the default time zone. Locale.ROOT keeps the digits and separators
     * independent of the device language.
     */
    public static String formatDate(long millis) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        }
        return dateFormat.format(new Date(millis));
    }

    /**
     * Inserts a header item before each run of entries that fall on the same local day. Entries
     * must be ordered by time: a day that appears in two separate runs gets two headers. Example:
     * items at 10:00 and 15:00 on one day, then 09:00 the next day, give header, item, item,
     * header, item.
     */
    public static List<UserHistoryItem> groupHistoryByDay(Activity context, List<UserHistoryItem> list) {
        List<UserHistoryItem> lists = new ArrayList<UserHistoryItem>();
        // Holds the end of the previous entry's day. Starting at 0 makes the first entry open a
        // header for any timestamp from 1970 on.
        long day = 0;
        for(UserHistoryItem info : list) {
            long time = getDayStart(info.getTime());
            // Midnight plus one day (86,400,000 ms). It serves only as a per-day key, so comparing
            // it is the same as comparing the day start.
            long next = 24 * 60 * 60 * 1000L + time;
            if(day != next) {
                day = next;
                UserHistoryItem item = new UserHistoryItem();
                // The header title is the day start formatted as yyyy-MM-dd; the header itself
                // carries no time.
                item.setTitle(BrowserUtils.formatDate(time));
                item.setHeader(true);
                lists.add(item);
            }
            lists.add(info);
        }
        return lists;
    }

    /**
     * Resolves a filesystem path. File URIs give their path directly; other URIs are queried
     * through the content resolver for the "_data" column of the first row. Returns null when the
     * column is absent, when no cursor comes back, or when anything throws.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            } else {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex("_data");
                    if (columnIndex > 0) {
                        return cursor.getString(columnIndex);
                    }
                }
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Local midnight (default zone, daylight saving included) of the day holding timestamp.
     * With a +8h offset, 86,400,000*N + 3,600,000 becomes 86,400,000*N − 28,800,000.
     */
    public static long getDayStart(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Wraps each case-insensitive match of keywords in a red span, then parses the whole string as
     * HTML. keywords is compiled as a regular expression, so an invalid pattern throws
     * PatternSyntaxException to the caller.
     */
    public static Spanned highlightMatches(String content, String keywords) {
        //创建正则表达式的Pattern对象，模式字符串为关键词keywords
        //CASE_INSENSITIVE表示忽略大小写
        Pattern pattern = Pattern.compile(keywords,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        //创建StringBuffer
        StringBuffer sb = new StringBuffer();

        while(matcher.find()) {  //符合模式条件的子字符串

            // appendReplacement treats $ and backslash in the replacement as group references and
            // escapes. quoteReplacement stops matched text that contains them from being misread.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<span style=\"color: #FA2020;\">" + matcher.group() + "</span>"));
        }

        // Copies the text after the last match; without this the tail would be lost.
        matcher.appendTail(sb);

        return Html.fromHtml(sb.toString());
    }

    /**
     * Opens a picker over external images; the chosen image returns to the activity's
     * onActivityResult under requestCode. Any exception is ignored, such as when no app handles
     * the pick.
     */
    public static void pickImage(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent("android.intent.action.PICK", (Uri)null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }

    }

    /**
     * The listener is installed only once; later calls just notify it. Night mode follows the
     * system only while "follow the system" is on, after 2000 ms if setNightMode is set.
     */
    public static void setupNightMode(Context context, int uiMode, boolean animated) {
        if (ThemeManager.getInstance().getChangeListener() == null) {
            ThemeManager.getInstance().setChangeListener((context1, mode, setNightMode) -> {
                // A mode value of 32 is read as night; any other value as day.
                boolean nightMode = mode == 32;
                // Only a change from the stored night mode has any effect.
                if (nightMode != ThemeManager.getInstance().loadNightMode()) {
                    if(AppPreferences.getInstance().isNightFollowSystem()) {
                        if(setNightMode) {
                            app.effect.DelayedAction.runDelayed(context1, 2000L, nightMode, () -> {
                                ThemeManager.getInstance().setNightMode(nightMode);
                                WebViewManager.getInstance().resumeWebView();
                            });
                        } else {
                            ThemeManager.getInstance().setNightMode(nightMode);
                            WebViewManager.getInstance().resumeWebView();
                        }
                    }
                }
            });
        }

        // Runs on every call, so the first call both installs the listener and triggers it.
        ThemeManager.getInstance().notifyChangeListener(context, uiMode, animated);
    }

    /**
     * Makes every tab ignore long presses. A null layout or a null tab is skipped.
     */
    public static void disableTabLongClick(TabLayout mTabLayout) {
        if (mTabLayout != null) {
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                if (tab != null) {
                    tab.view.setLongClickable(false);
                    // On API levels above 23, the tab's tooltip text is also replaced with an
                    // empty string.
                    if (Build.VERSION.SDK_INT > 23) {
                        TooltipCompat.setTooltipText(tab.view, "");
                    }
                }
            }
        }
    }
}
