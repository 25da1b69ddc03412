// Stand-in for Minecraft 1.21.1 (class_2186 = EntityArgumentType): the player / players command argument.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<class_2300> {
    private final boolean single;

    private class_2186(boolean single) { this.single = single; }

    public static class_2186 method_9305() { return new class_2186(true); }

    public static class_2186 method_9308() { return new class_2186(false); }

    @Override public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Bracketed selector options and @n are not parsed here, whereas vanilla accepts both.
            if ("sprae".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw new CommandSyntaxException(class_2561.method_43470("Unknown selector type '@" + kind + "'"), reader.getString(), start);
            }
            // In players mode @e passes here, whereas vanilla rejects it for selecting
            // non-players.
            if (single && (kind == 'a' || kind == 'e')) {
                reader.setCursor(start);
                throw new CommandSyntaxException(class_2561.method_43470(
                    "Only one entity is allowed, but the provided selector allows more than one"), reader.getString(), start);
            }
            return new class_2300(null, kind);
        }
        String name = reader.readUnquotedString();
        // A UUID is longer than 16 characters and is rejected here, whereas vanilla accepts it.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw new CommandSyntaxException(class_2561.method_43470("Invalid name or UUID"), reader.getString(), start);
        }
        return new class_2300(name, ' ');
    }

    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        return method_9312(ctx, name).iterator().next();
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        List<class_3222> players = ctx.getArgument(name, class_2300.class).method_9813(ctx.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException(class_2561.method_43470("No player was found"));
        return players;
    }
}
