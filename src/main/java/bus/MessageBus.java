package bus;

/**
 * The event bus under the name the web view and the settings screen use; the same bus as
 * {@link AppEventBus}, so its posts reach every subscriber of the greenrobot default bus.
 */
public final class MessageBus {

    private static final MessageBus INSTANCE = new MessageBus();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public static MessageBus getDefault() {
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
