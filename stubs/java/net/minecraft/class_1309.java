// Stand-in for Minecraft 1.21.1 (class_1309 = LivingEntity): an entity with hands.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(UUID uuid) {
        super(uuid);
    }

    public abstract class_1799 method_5998(class_1268 hand);
}
