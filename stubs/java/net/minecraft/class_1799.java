// Stand-in for Minecraft 1.21.1 (class_1799 = ItemStack): item, count and components, with the optional packet codec.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(
        (buf, stack) -> {
            if (stack.method_7960()) {
                buf.method_10804(0);
                return;
            }
            buf.method_10804(stack.count);
            // Vanilla writes the item's numeric registry id and every component change. This stub
            // writes the identifier and only the integer entries of custom data, so other
            // components are lost on a round trip.
            buf.method_10812(class_7923.field_41178.method_10221(stack.item));
            class_9279 data = stack.method_57825(class_9334.field_49628, null);
            buf.method_52964(data != null);
            if (data != null) {
                buf.method_10804(data.nbt.ints.size());
                data.nbt.ints.forEach((key, value) -> buf.method_10814(key).method_10804(value));
            }
        },
        buf -> {
            int count = buf.method_10816();
            if (count <= 0) return field_8037;
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(buf.method_10810()), count);
            if (buf.readBoolean()) {
                class_2487 nbt = new class_2487();
                for (int i = buf.method_10816(); i > 0; i--) nbt.method_10569(buf.method_19772(), buf.method_10816());
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
            return stack;
        });

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) { this.count = count; }

    public void method_7934(int amount) { count -= amount; }

    public int method_7914() { return method_7909().method_7882(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        if (split != field_8037) split.count = taken;
        method_7934(taken);
        return split;
    }

    public class_2561 method_7964() { return class_2561.method_43471(method_7909().translationKey()); }

    @SuppressWarnings("unchecked")
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        // Only components set on this stack are seen, while vanilla also falls back to the item's
        // default components.
        return components.containsKey(type) ? (T) components.get(type) : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean method_31577(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909() && (left.method_7960() && right.method_7960()
            || Objects.equals(left.components, right.components));
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
