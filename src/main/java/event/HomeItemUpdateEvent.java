/*
 * Carries the changed item in a public final field for bus subscribers.
 */
package event;

import com.prisario.browser.entity.HomePageItem;

/**
 * A home page item changed: the home page shows it again.
 */
public class HomeItemUpdateEvent {
    public final HomePageItem item;

    public HomeItemUpdateEvent(HomePageItem item) {
        this.item = item;
    }
}
