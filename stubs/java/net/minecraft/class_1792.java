// Stand-in for Minecraft 1.21.1 (class_1792 = Item): max stack size from its settings, and the use hook.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public int method_7882() { return maxCount; }

    /** use: by default passes, leaving the held stack as it is. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Vanilla 1.21.1 starts eating when the stack has a food component, while this always
        // passes.
        return class_1271.method_22430(user.method_5998(hand));
    }

    @Override public class_1792 method_8389() { return this; }

    String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
