package bus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import annotation.OnEvent;
import subscriber.EventHandler;

/**
 * The app's event bus: every post goes to the greenrobot default {@link EventBus}, so events posted
 * here meet subscribers registered through {@code EventBus.getDefault()} and the other way round.
 *
 * <p>A registered subscriber may mark its methods with greenrobot's {@link Subscribe} or with the
 * app's {@link EventHandler} / {@link OnEvent}. Methods of the app's kind are reached
 * through a proxy registered on the default bus that receives every event and hands it, on the main
 * thread, to each such method whose parameter type the event matches.
 */
public final class AppEventBus {

    private static final AppEventBus INSTANCE = new AppEventBus();

    private final Map<Object, HandlerProxy> proxies = new IdentityHashMap<>();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        List<Method> handlers = findHandlers(subscriber.getClass());
        if (!handlers.isEmpty()) {
            HandlerProxy proxy = new HandlerProxy(subscriber, handlers);
            synchronized (proxies) {
                if (proxies.containsKey(subscriber)) {
                    throw new EventBusException("Subscriber " + subscriber.getClass() + " already registered");
                }
                proxies.put(subscriber, proxy);
            }
            EventBus.getDefault().register(proxy);
        }
        // A subscriber with neither kind of method goes to greenrobot, which reports it.
        if (handlers.isEmpty() || hasSubscribeMethods(subscriber.getClass())) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        HandlerProxy proxy;
        synchronized (proxies) {
            proxy = proxies.remove(subscriber);
        }
        if (proxy != null) {
            EventBus.getDefault().unregister(proxy);
        }
        if (proxy == null || EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (proxies) {
            if (proxies.containsKey(subscriber)) {
                return true;
            }
        }
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private static List<Method> findHandlers(Class<?> clazz) {
        List<Method> handlers = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = clazz; c != null && !isSystemClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!isHandler(method)) {
                    continue;
                }
                // An overriding method in a subclass stands for the one it overrides.
                if (seen.add(method.getName() + ">" + method.getParameterTypes()[0].getName())) {
                    method.setAccessible(true);
                    handlers.add(method);
                }
            }
        }
        return handlers;
    }

    private static boolean isHandler(Method method) {
        int modifiers = method.getModifiers();
        if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.isBridge()
                || method.getParameterTypes().length != 1) {
            return false;
        }
        for (Annotation marker : method.getDeclaredAnnotations()) {
            if (marker instanceof EventHandler || marker instanceof OnEvent) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSubscribeMethods(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && !isSystemClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSystemClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    /** Stands on the default bus for one subscriber's {@link EventHandler} methods. */
    public static final class HandlerProxy {

        private final Object subscriber;
        private final List<Method> handlers;

        HandlerProxy(Object subscriber, List<Method> handlers) {
            this.subscriber = subscriber;
            this.handlers = handlers;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Object event) {
            for (Method handler : handlers) {
                if (!handler.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    handler.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new EventBusException("Invoking event handler failed", cause);
                } catch (IllegalAccessException e) {
                    throw new EventBusException("Could not invoke event handler", e);
                }
            }
        }
    }
}
