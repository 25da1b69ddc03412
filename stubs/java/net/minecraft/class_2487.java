// Stand-in for Minecraft 1.21.1 (class_2487 = NbtCompound): named int values (the only kind the mod stores).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    final Map<String, Integer> ints = new LinkedHashMap<>();

    public int method_10550(String key) { return ints.getOrDefault(key, 0); }

    public void method_10569(String key, int value) { ints.put(key, value); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.ints.putAll(ints);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 other && ints.equals(other.ints); }
    @Override public int hashCode() { return ints.hashCode(); }
    /**
     * This prints map form such as {a=1} in insertion order; Minecraft prints SNBT such as {a:1}.
     */
    @Override public String toString() { return ints.toString(); }
}
