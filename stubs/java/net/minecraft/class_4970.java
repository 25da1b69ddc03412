// Stand-in for Minecraft 1.21.1 (class_4970 = AbstractBlock): the overridable block hooks with vanilla defaults.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public abstract class class_4970 {
    final class_4970.class_2251 settings;

    protected class_4970(class_4970.class_2251 settings) {
        this.settings = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    /**
     * The factory is ignored and an empty codec returned; Minecraft's codec builds the block from
     * its settings.
     */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return new MapCodec<>();
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {}

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }

    public static class class_2251 {
        boolean replaceable;

        public static class_2251 method_9637() { return new class_2251(); }

        /**
         * These setters ignore their arguments; Minecraft's settings store each value.
         */
        public class_2251 method_9626(class_2498 soundGroup) { return this; }
        public class_2251 method_9632(float strength) { return this; }
        public class_2251 method_22488() { return this; }
        public class_2251 method_50012(class_3619 behavior) { return this; }
    }
}
