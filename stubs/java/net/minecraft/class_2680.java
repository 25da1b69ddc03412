// Stand-in for Minecraft 1.21.1 (class_2680 = BlockState): a block plus property values; shared instances per combination.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        if (values.get(property).equals(value)) return this;
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return block.field_10647.byValues.get(changed);
    }

    public boolean method_27852(class_2248 block) { return this.block == block; }

    /**
     * Only plain air counts here, unlike Minecraft, where cave air and void air are air too.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }

    /** isReplaceable: air and blocks whose settings say so. */
    public boolean method_45474() { return block.settings.replaceable; }

    /** canReplace: replaceable, unless the placed stack is this very block. */
    public boolean method_26166(class_1750 context) {
        class_1799 stack = context.method_8041();
        return method_45474() && (stack.method_7960() || stack.method_7909() != block.method_8389());
    }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
