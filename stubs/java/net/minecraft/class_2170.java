// Stand-in for Minecraft 1.21.1 (class_2170 = CommandManager): the brigadier dispatcher with vanilla /time set <ticks>; failures are reported as errors.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Vanilla's commands, of which only `time set <ticks>` (TimeCommand; sets the overworld's time of day). */
    public class_2170() {
        dispatcher.register(method_9247("time").requires(source -> source.method_9259(2)).then(method_9247("set")
            .then(method_9244("time", IntegerArgumentType.integer(0)).executes(context -> {
                int time = IntegerArgumentType.getInteger(context, "time");
                // Only the overworld changes here, whereas vanilla sets the time in every server
                // world.
                context.getSource().method_9211().method_30002().method_29959(time);
                context.getSource().method_9226(() -> class_2561.method_43470("Set the time to " + time), true);
                // Returns the raw argument, whereas vanilla returns the day time modulo 24000.
                return time;
            }))));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public void method_44252(class_2168 source, String command) {
        standinExecute(source, command.startsWith("/") ? command.substring(1) : command);
    }

    /** Stand-in extra: runs one command line (without the slash); returns its result, 0 on failure. */
    public int standinExecute(class_2168 source, String line) {
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    public enum class_5364 { field_25419, field_25420, field_25421 }
}
