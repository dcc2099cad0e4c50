package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event method of a subscriber registered on {@link bus.AppEventBus}; handled like
 * {@link subscriber.EventHandler}: the method receives, on the main thread, every posted event that
 * is an instance of its parameter type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
}
