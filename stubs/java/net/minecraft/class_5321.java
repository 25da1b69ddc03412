// Stand-in for Minecraft 1.21.1 (class_5321 = RegistryKey): identity of a registry (compared by reference).
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /**
     * Each call makes a new key; Minecraft reuses one instance per id.
     */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
        return new class_5321<>(class_2960.method_60656("root"), registry);
    }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
