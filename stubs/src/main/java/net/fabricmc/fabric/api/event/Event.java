// Stand-in for Fabric API's Event: listeners registered in order, called through one combined invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The combiner gets the live listener list, so listeners registered later are called too. */
    public Event(Function<List<T>, T> combiner) {
        invoker = combiner.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
