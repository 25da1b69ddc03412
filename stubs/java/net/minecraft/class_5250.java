// Stand-in for Minecraft 1.21.1 (class_5250 = MutableText): literal/translatable text with siblings; en_us.json from the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> translations;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) { return new class_5250(text, null, null); }
    static class_5250 translatable(String key, Object[] args) { return new class_5250(null, key, args); }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) { return method_10852(literal(text)); }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override public class_2583 method_10866() { return style; }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /**
     * Placeholders take args in order, or the n-th for %n$s, so "%2$s %s" with args {a, b} gives
     * "b a"; %d is filled too, and an out-of-range index leaves just that placeholder. Minecraft
     * accepts only %s and %%, and on any other format or a bad index shows the whole pattern
     * unfilled.
     */
    private String translate() {
        String pattern = translations().get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            // The host's own names (Minecraft's and Cobblemon's items) first, then the mod's.
            for (String namespace : new String[] {"minecraft", "cobblemon", "cobblemonminigames"}) {
                try (InputStream in = class_5250.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    if (in != null) {
                        Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType());
                        if (read != null) translations.putAll(read);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Could not read " + namespace + " en_us.json", e);
                }
            }
        }
        return translations;
    }

    /**
     * Plain string here; Minecraft's toString prints content, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
