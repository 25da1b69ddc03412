// Stand-in for Minecraft 1.21.1 (class_310 = MinecraftClient): the client singleton: screen lifecycle, task queue, input and frames into an image.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1144 soundManager = new class_1144();
    private final class_1076 languageManager = new class_1076();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_374 toastManager = new class_374();
    private final class_4599 bufferBuilders = new class_4599();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private List<String> drawnText = new ArrayList<>();
    private class_1132 server;
    private boolean stopRequested;
    private double mouseX = -1;
    private double mouseY = -1;

    private class_310(File runDirectory, int width, int height) {
        field_1697 = runDirectory;
        window = new class_1041(width, height);
        framebuffer = new class_276(width, height);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * Tasks always queue until standinRunTasks drains them, unlike Minecraft, which runs a task at
     * once when called on the client thread outside task processing.
     */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Null just clears the screen here, while Minecraft opens the title screen when no world is
     * loaded, or the death screen for a dead player.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.standinInit(this, window.method_4486(), window.method_4502());
    }

    public class_1144 method_1483() { return soundManager; }

    public class_276 method_1522() { return framebuffer; }

    public class_1076 method_1526() { return languageManager; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_374 method_1566() { return toastManager; }

    public boolean method_1569() { return true; }

    public class_1132 method_1576() { return server; }

    public void method_1592() { stopRequested = true; }

    public class_1041 method_22683() { return window; }

    public class_4599 method_22940() { return bufferBuilders; }

    // ---- host-internal extras (launcher / tests) ----

    public static class_310 standinCreate(File runDirectory, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        instance = new class_310(runDirectory, width, height);
        return instance;
    }

    public void standinRunTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    public void standinSetServer(class_1132 server) { this.server = server; }

    public boolean standinStopRequested() { return stopRequested; }

    public void standinTick() {
        soundManager.standinTick();
        if (field_1755 != null) field_1755.method_25393();
    }

    public void standinRenderFrame() {
        List<String> text = new ArrayList<>();
        class_332 context = new class_332(framebuffer, text);
        context.method_25294(0, 0, window.method_4486(), window.method_4502(), 0xFF000000);
        if (field_1755 != null) field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0f);
        drawnText = text;
    }

    public List<String> standinDrawnText() { return drawnText; }

    public boolean standinKey(int glfwKeyCode) {
        boolean handled = field_1755 != null && field_1755.method_25404(glfwKeyCode, 0, 0);
        if (field_1755 != null) field_1755.method_16803(glfwKeyCode, 0, 0);
        return handled;
    }

    public boolean standinClick(double x, double y) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25402(x, y, 0);
    }

    public boolean standinScroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25401(x, y, 0.0, amount);
    }

    public void standinWritePng(File file) throws IOException {
        framebuffer.standinWritePng(file);
    }
}
