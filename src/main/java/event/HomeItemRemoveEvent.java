/*
 * Carries the deleted item in a public final field for bus subscribers.
 */
package event;

import com.prisario.browser.entity.HomePageItem;

/**
 * A home page item was deleted: it leaves the home page.
 */
public class HomeItemRemoveEvent {
    public final HomePageItem item;

    public HomeItemRemoveEvent(HomePageItem item) {
        this.item = item;
    }
}
