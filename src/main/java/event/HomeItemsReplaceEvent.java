/*
 * Carries the replacement list exactly as given, without copying it, so later changes to that list
 * show through getItems.
 */
package event;

import com.prisario.browser.entity.HomePageItem;

import java.util.List;

/**
 * The home page items were replaced (their order or set changed): the home page shows the new list.
 */
public class HomeItemsReplaceEvent {
    private final List<HomePageItem> items;

    public HomeItemsReplaceEvent(List<HomePageItem> items) {
        this.items = items;
    }

    public List<HomePageItem> getItems() {
        return items;
    }
}
