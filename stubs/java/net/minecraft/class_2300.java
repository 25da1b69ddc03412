// Stand-in for Minecraft 1.21.1 (class_2300 = EntitySelector): a parsed player name or @s/@p/@r/@a/@e selector.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2300 {
    private final String name;
    private final char selector;

    class_2300(String name, char selector) {
        this.name = name;
        this.selector = selector;
    }

    /** getPlayers for a command source. */
    public List<class_3222> method_9813(class_2168 source) {
        List<class_3222> online = source.method_9211() == null ? List.of() : source.method_9211().method_3760().method_14571();
        if (name != null) {
            class_3222 player = source.method_9211() == null ? null : source.method_9211().method_3760().method_14566(name);
            return player == null ? List.of() : List.of(player);
        }
        return switch (selector) {
            case 's' -> source.method_44023() == null ? List.of() : List.of(source.method_44023());
            // @p and @r take the source's own player, else the first online player, whereas
            // vanilla picks the nearest or a random player.
            case 'p', 'r' -> online.isEmpty() ? List.of()
                : List.of(source.method_44023() != null ? source.method_44023() : online.get(0));
            default -> new ArrayList<>(online);
        };
    }
}
