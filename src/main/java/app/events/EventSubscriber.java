/*
 * Registers a callback for events of one class, run on the given executor; ? super T lets a
 * callback written for a wider type receive them.
 */
package app.events;

import java.util.concurrent.Executor;

public interface EventSubscriber {

    <T> void subscribe(Class<T> eventType, Executor executor, EventCallback<? super T> callback);

}
