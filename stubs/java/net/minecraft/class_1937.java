// Stand-in for Minecraft 1.21.1 (class_1937 = World): map-backed block states; a change stores the state, then runs onStateReplaced.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import standin.HostOutput;

public abstract class class_1937 implements class_1922 {
    public final boolean field_9236;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final class_2784 border = new class_2784();
    protected long timeOfDay;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /**
     * The flags argument is ignored here, and no neighbour updates or onBlockAdded run, unlike
     * vanilla, which uses the flags for updates and client sync.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (method_31606(pos)) return false;
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) states.remove(pos);
        else states.put(pos, state);
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false);
        return true;
    }

    /** breakBlock: air in its place; with drop, the block's item is dropped (printed as "log"). */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop && !field_9236) {
            class_1799 stack = new class_1799(state.method_26204());
            if (!stack.method_7960()) HostOutput.print("log", "block at " + pos + " dropped " + stack);
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /**
     * The bounds are fixed to the overworld's range here, whereas vanilla takes them from the
     * world's dimension.
     */
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < -64 || pos.method_10264() >= 320; }

    public class_2784 method_8621() { return border; }

    public long method_8532() { return timeOfDay; }
}
