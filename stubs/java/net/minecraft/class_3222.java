// Stand-in for Minecraft 1.21.1 (class_3222 = ServerPlayerEntity): a player on the server with a permission level.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    private int permissionLevel;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.field_13995 = server;
    }

    public void standinSetPermissionLevel(int level) { this.permissionLevel = level; }

    /**
     * The level comes from the setter, not from the server's operator list as in Minecraft.
     */
    @Override public class_2168 method_5671() {
        return new class_2168(field_13995, this, permissionLevel, method_7334().getName());
    }
}
