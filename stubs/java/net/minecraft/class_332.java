// Stand-in for Minecraft 1.21.1 (class_332 = DrawContext): draws fills and text into the framebuffer image, textures and items as placeholder boxes, and records drawn strings.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 8);

    private final Graphics2D g;
    private final List<String> drawnText;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    class_332(class_276 framebuffer, List<String> drawnText) {
        this.g = framebuffer.image.createGraphics();
        this.drawnText = drawnText;
        g.setFont(FONT);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_51452() {}

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /**
     * The u, v and texture sizes are ignored, while Minecraft samples that region of the texture.
     */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        box(x, y, width, height, 0xFF000000 | (String.valueOf(texture).hashCode() & 0x7F7F7F) + 0x303030);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25290(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) box(x, y, 16, 16, 0xFF8B8B8B);
    }

    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        // Only the count is drawn, while Minecraft also draws the durability bar and the cooldown
        // overlay.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(textRenderer, count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFF, true);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(textRenderer, text, x, y, color, shadow);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // The plain string is drawn in the given colour, while Minecraft applies each part's style
        // colour and formatting.
        return text(textRenderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return text(textRenderer, class_327.string(text), x, y, color, shadow);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        text(textRenderer, s, centerX - textRenderer.method_1727(s) / 2, y, color, true);
    }

    public void method_51440(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
        for (class_5481 line : textRenderer.method_1728(text, width)) {
            method_51430(textRenderer, line, x, y, color, false);
            y += textRenderer.field_2000;
        }
    }

    private int text(class_327 textRenderer, String s, int x, int y, int color, boolean shadow) {
        if (!s.isEmpty()) drawnText.add(s);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) glyphs(s, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        glyphs(s, x, y, color);
        return x + textRenderer.method_1727(s) + (shadow ? 1 : 0);
    }

    private void glyphs(String s, int x, int y, int color) {
        prepare();
        g.setColor(new Color(color, true));
        int[] cps = s.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) {
            g.drawString(new String(cps, i, 1), x + i * class_327.CHAR_WIDTH, y + 7);
        }
    }

    /** Missing art stays missing: a flat box with a 1 px dark border. */
    private void box(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + height, 0xFF202020);
        method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(matrices.standinPeek());
    }
}
