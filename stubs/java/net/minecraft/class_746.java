// Stand-in for Minecraft 1.21.1 (class_746 = ClientPlayerEntity): the client's own player; messages print via the PlayerEntity stand-in.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(GameProfile profile) {
        super(profile);
    }
}
