// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners in registration order, and an invoker that calls them all. */
public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }

    /** Drops every listener of every event, as a fresh game start has none. */
    public static void clearAll() {
        synchronized (ALL) {
            ALL.forEach(e -> e.listeners.clear());
        }
    }
}
