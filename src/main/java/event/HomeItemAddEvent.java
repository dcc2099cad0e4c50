/*
 * Carries the added item in a public final field for bus subscribers.
 */
package event;

import com.prisario.browser.entity.HomePageItem;

/**
 * A home page item was added: it is shown on the home page.
 */
public class HomeItemAddEvent {
    public final HomePageItem item;

    public HomeItemAddEvent(HomePageItem item) {
        this.item = item;
    }
}
