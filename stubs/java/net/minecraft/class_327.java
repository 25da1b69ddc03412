// Stand-in for Minecraft 1.21.1 (class_327 = TextRenderer): fixed 6 px per code point, 9 px lines, greedy word wrap.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    class_327() {}

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return method_1727(string(text));
    }

    public int method_30880(class_5481 text) {
        return method_1727(string(text));
    }

    public String method_27523(String text, int maxWidth) {
        int n = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= n ? text : text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Greedy wrap at spaces (the breaking space is dropped); words longer than a line are cut. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        // Only the root's style is carried onto every wrapped line, while Minecraft keeps each
        // sibling's style.
        class_2583 style = text instanceof class_2561 t ? t.method_10866() : null;
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String para : string(text).split("\n", -1)) {
            int[] cps = para.codePoints().toArray();
            int start = 0;
            while (cps.length - start > max) {
                int cut = -1;
                for (int i = start + max; i > start; i--) {
                    if (cps[i] == ' ') { cut = i; break; }
                }
                if (cut < 0) {
                    lines.add(ordered(cps, start, start + max, style));
                    start += max;
                } else {
                    lines.add(ordered(cps, start, cut, style));
                    start = cut + 1;
                }
            }
            lines.add(ordered(cps, start, cps.length, style));
        }
        return lines;
    }

    private static class_5481 ordered(int[] cps, int from, int to, class_2583 style) {
        return visitor -> {
            for (int i = from; i < to; i++) {
                if (!visitor.accept(i - from, style, cps[i])) return false;
            }
            return true;
        };
    }

    static String string(class_5348 text) {
        return text instanceof class_2561 t ? t.getString() : String.valueOf(text);
    }

    static String string(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
