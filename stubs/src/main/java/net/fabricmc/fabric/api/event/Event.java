// Stand-in for Fabric API's Event, written for this project's callers.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of one kind of event, in registration order. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in order (host-facing: the host fires the event through them). */
    public List<T> listeners() {
        return listeners;
    }
}
