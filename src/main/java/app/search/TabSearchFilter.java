/*
 * Searches the display tabs of a TabListFragment for tabs whose title and url contain a query, and
 * keeps special pages findable through the new-tab and home-page titles. Those titles are resolved
 * once in the constructor, from HomeShortcutHolder or from string resources when it returns null,
 * and stored lowercased for matching.
 */
package app.search;

import android.content.Context;
import android.text.TextUtils;

import tab.BrowserTab;
import base.TabListFragment;
import browser.holder.HomeShortcutHolder;

import java.util.ArrayList;

import org.easyweb.browser.R;

public class TabSearchFilter {

    private final TabListFragment repository;
    /**
     * One list is reused across calls and cleared by each search, so a caller holding an earlier
     * result sees it change.
     */
    private final ArrayList<BrowserTab> results;
    private String newTabTitle = "";
    private String homeTitle = "";

    public TabSearchFilter(TabListFragment repository, Context context) {
        this.repository = repository;
        this.results = new ArrayList<>();

        String ntTitle = HomeShortcutHolder.getNewTabTitle();
        String hpTitle = HomeShortcutHolder.getHomeTitle();
        if (ntTitle == null) {
            ntTitle = context.getString(R.string.new_tab);
        }
        if (hpTitle == null) {
            hpTitle = context.getString(R.string.home_page);
        }

        this.newTabTitle = ntTitle.toLowerCase();
        this.homeTitle = hpTitle.toLowerCase();
    }

    public ArrayList<BrowserTab> search(String query) {
        if (repository.getTabList().getDisplayTabs().isEmpty()) {
            // Returns null, not an empty list, when there are no display tabs at all.
            return null;
        }
        results.clear();

        if (TextUtils.isEmpty(query)) {
            results.addAll(repository.getTabList().getDisplayTabs());
            return results;
        }

        // Only the query and the title are lowercased. The url is appended unchanged, so url text
        // containing capitals cannot match the lowercased query.
        query = query.toLowerCase();

        for (int i = 0; i < repository.getTabList().getDisplayTabs().size(); i++) {
            BrowserTab tab = repository.getTabList().getDisplayTabs().get(i);

            if (tab == null) {
                continue;
            }
            // The url only takes part in the match when the tab has a title
            String totalStr = "";
            if (!TextUtils.isEmpty(tab.getTitle())) {
                totalStr += tab.getTitle().toLowerCase() + " ";
                if (!TextUtils.isEmpty(tab.getUrl())) {
                    totalStr += tab.getUrl();
                }
            }

            if (totalStr.contains(query)
                    || (tab.isSpecialPage() && (newTabTitle.contains(query) || homeTitle.contains(query)))) {
                results.add(tab);
            }
        }

        return results;
    }

}
