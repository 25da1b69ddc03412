// Stand-in for Mojang brigadier: the command tree; parses a line for a source and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            String message = parse.getContext().getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(() -> message, reader.getString(), reader.getCursor());
        }
        CommandContextBuilder<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException(() -> "Unknown command", reader.getString(), reader.getCursor());
        }
        // There is no ResultConsumer or forking as in brigadier: the one command's return value
        // comes straight back.
        return context.getCommand().run(context.build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    /** Tries every usable relevant child; the best candidate consumed the most input with the fewest errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int start = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) continue;
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            // Only CommandSyntaxException is collected; brigadier also turns a RuntimeException
            // thrown by a node's parse into one, while here it escapes parse.
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                        () -> "Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withNode(child);
            // Brigadier needs only one character here after a redirecting node; without redirects,
            // a separator plus one more character is always required.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator
                .comparing((ParseResults<S> p) -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty()));
            return potentials.get(0);
        }
        original.setCursor(start);
        return new ParseResults<>(soFar, original, errors);
    }
}
