// Stand-in for Architectury API 13: an event's listener list; the stand-in host fires it through standinListeners().
package dev.architectury.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Architectury's Event interface, this has no invoker, unregister or clearListeners.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> standinListeners() {
        return new ArrayList<>(listeners);
    }
}
