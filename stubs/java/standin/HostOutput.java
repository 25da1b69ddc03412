// Stand-in host (Minecraft's part): the one place where the host prints what a player would see or
// hear (chat, action bar, system messages, sounds, command feedback, packets), kept for tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class HostOutput {
    private static final List<String> LINES = new ArrayList<>();

    private HostOutput() {}

    public static synchronized void print(String kind, String text) {
        String line = "[" + kind + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
