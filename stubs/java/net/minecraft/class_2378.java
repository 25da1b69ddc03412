// Stand-in for Minecraft 1.21.1 (class_2378 = Registry): id <-> value lookups.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    default Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }

    /** Stand-in extra: how DeferredRegister (and the vanilla constants) put entries in. */
    <V extends T> V standinRegister(class_2960 id, V value);
}
