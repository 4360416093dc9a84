package app.events;

/**
 * Handler of events of type T, registered through EventSubscriber.
 */
public interface EventCallback<T> {
}
