// Stand-in for Minecraft 1.21.1 (class_2769 = Property): a named block-state property with its allowed values.
package net.minecraft;

import java.util.List;

/**
 * Properties compare by identity here, while Minecraft compares their type and name.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public List<T> method_11898() { return values; }

    @Override public String toString() { return name; }
}
