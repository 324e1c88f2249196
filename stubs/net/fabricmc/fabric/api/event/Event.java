// Stand-in for Fabric API, written from the calls of the BuildFlow mod; not the real library.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** The host's side: the listeners in the order they were registered. */
    public List<T> listeners() { return listeners; }
}
