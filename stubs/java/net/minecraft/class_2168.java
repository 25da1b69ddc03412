// Stand-in for Minecraft 1.21.1 (class_2168 = ServerCommandSource): player and permission level; feedback/errors to HostOutput.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import standin.HostOutput;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final String name;

    public class_2168(MinecraftServer server, class_3222 player, int level, String name) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.name = name;
    }

    public MinecraftServer method_9211() { return server; }

    public class_2168 method_9206(int level) { return new class_2168(server, player, level, name); }

    public boolean method_9259(int level) { return this.level >= level; }

    public class_3222 method_44023() { return player; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(class_2561.method_43470("A player is required to run this command here"));
        return player;
    }

    /**
     * broadcastToOps is ignored here, whereas vanilla also relays the message to other operators.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        HostOutput.print("feedback", feedbackSupplier.get().getString());
    }

    public void method_9213(class_2561 message) { HostOutput.print("error", message.getString()); }
}
