/*
 * Carries the loaded list exactly as given, without copying it, so later changes to that list show
 * through getItems.
 */
package event;

import com.prisario.browser.entity.HomePageItem;

import java.util.List;

/**
 * The home page items were loaded: the home page shows them.
 */
public class HomeItemsEvent {
    private final List<HomePageItem> items;

    public HomeItemsEvent(List<HomePageItem> items) {
        this.items = items;
    }

    public List<HomePageItem> getItems() {
        return items;
    }
}
