// Stand-in for Architectury API 13: collects registry entries for one mod and registry key; register()
// creates them in order and puts them into the matching built-in registry (class_7923).
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DeferredRegister<T> {
    private final String modId;
    private final class_5321<? extends class_2378<T>> key;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<? extends class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(class_2960.method_60655(modId, id), supplier);
        entries.add(entry);
        if (registered) entry.create(registry());
        return entry;
    }

    /** Creates every collected entry and registers it; entries added later are registered at once. */
    public void register() {
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice!");
        registered = true;
        class_2378<T> registry = registry();
        for (Entry<? extends T> entry : entries) entry.create(registry);
    }

    @SuppressWarnings("unchecked")
    private class_2378<T> registry() {
        Object registry;
        // Only these five keys resolve to a registry, and any other throws, while Architectury's
        // registrar accepts any registry key.
        if (key == (Object) class_7924.field_41197) registry = class_7923.field_41178;
        else if (key == (Object) class_7924.field_41254) registry = class_7923.field_41175;
        else if (key == (Object) class_7924.field_41225) registry = class_7923.field_41172;
        else if (key == (Object) class_7924.field_41255) registry = class_7923.field_41181;
        else if (key == (Object) class_7924.field_44688) registry = class_7923.field_44687;
        else throw new IllegalArgumentException("No built-in registry for " + key);
        return (class_2378<T>) registry;
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private R value;

        Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @SuppressWarnings("unchecked")
        <T> void create(class_2378<T> registry) {
            value = supplier.get();
            registry.standinRegister(id, (T) value);
        }

        @Override
        public R get() {
            if (value == null) throw new NullPointerException("Registry Object not present: " + id);
            return value;
        }
    }
}
