// Stand-in for Minecraft 1.21.1 (class_276 = Framebuffer): the main framebuffer as a BufferedImage.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class class_276 {
    final BufferedImage image;

    class_276(int width, int height) {
        // No GL colour texture or depth buffer is made here; pixels live in a CPU-side RGB image
        // without alpha.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    void standinWritePng(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        if (!ImageIO.write(image, "png", file)) throw new IOException("no PNG writer");
    }
}
