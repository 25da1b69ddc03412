// Stand-in for Minecraft 1.21.1 (class_1657 = PlayerEntity): profile, inventory, always in survival; messages and drops go to HostOutput.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import standin.HostOutput;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }

    public boolean method_7337() { return false; }

    /** dropItem: printed as "log"; no entity is spawned. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        HostOutput.print("log", profile.getName() + " dropped " + stack);
        return null;
    }

    /**
     * This closes nothing, while vanilla switches the player back to its own inventory screen
     * handler.
     */
    public void method_7346() {}

    public void method_7353(class_2561 message, boolean overlay) {
        HostOutput.print(overlay ? "actionbar" : "chat", message.getString());
    }

    @Override public void method_43496(class_2561 message) { HostOutput.print("system", message.getString()); }

    /** Stand-in extra: the position `distance` blocks ahead of the player's block along its horizontal facing. */
    public class_2338 standinBlockInFront(int distance) { return method_24515().method_10079(method_5735(), distance); }
}
