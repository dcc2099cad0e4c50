package messaging;

import bus.AppEventBus;

/**
 * The event bus under the name the bookmark folder screens use to post; the same bus as
 * {@link AppEventBus}.
 */
public final class EventCenter {

    private static final EventCenter INSTANCE = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        AppEventBus.getInstance().post(event);
    }
}
