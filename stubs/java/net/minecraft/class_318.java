// Stand-in for Minecraft 1.21.1 (class_318 = ScreenshotRecorder): writes the framebuffer as PNG to <dir>/screenshots/<name>.
package net.minecraft;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

public final class class_318 {
    private class_318() {}

    /**
     * The messages here are plain literals, while Minecraft sends translatable success and failure
     * texts with a clickable file name.
     */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        String name = fileName != null ? fileName : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png";
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            framebuffer.standinWritePng(file);
            messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + name));
        } catch (Exception e) {
            messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
