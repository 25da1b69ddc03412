// Stand-in for Minecraft 1.21.1 (class_2370 = SimpleRegistry): a map-backed registry; null for unknown ids.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    @Override public class_2960 method_10221(T value) { return ids.get(value); }

    @Override public T method_10223(class_2960 id) { return id == null ? null : byId.get(id); }

    @Override public synchronized <V extends T> V standinRegister(class_2960 id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        byId.put(id, value);
        // A value already registered under another id is silently re-mapped here, whereas vanilla
        // refuses duplicate values.
        ids.put(value, id);
        return value;
    }
}
