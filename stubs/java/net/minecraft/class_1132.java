// Stand-in for Minecraft 1.21.1 (class_1132 = IntegratedServer): the single-player server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {}
