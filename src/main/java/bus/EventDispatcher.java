package bus;

/**
 * The event bus under the name some screens use; the same bus as {@link AppEventBus}, so its posts
 * reach every subscriber of the greenrobot default bus.
 */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public static EventDispatcher getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        AppEventBus.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        AppEventBus.getInstance().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return AppEventBus.getInstance().isRegistered(subscriber);
    }

    public void post(Object event) {
        AppEventBus.getInstance().post(event);
    }
}
