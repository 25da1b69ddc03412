// Stand-in for Minecraft 1.21.1 (class_1747 = BlockItem): the item that places a block; blocks find their item here.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    static final Map<class_2248, class_1792> BY_BLOCK = new IdentityHashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        // The map is filled at construction, and the first item built for a block wins, while
        // vanilla maps blocks when items are registered.
        BY_BLOCK.putIfAbsent(block, this);
    }

    public class_2248 method_7711() { return block; }

    @Override String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }
}
