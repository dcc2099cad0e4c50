package event;

/**
 * An event that carries nothing; posting it only wakes the subscribers' bus.
 */
public class EmptyEvent {
}
