/** Stand-in for Minecraft 1.21.1 NativeImage (class_1011): a decoded image's size (read with javax.imageio); no pixel upload. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private boolean closed;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Bad image: unsupported or corrupt data");
        return new class_1011(image.getWidth(), image.getHeight());
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    public boolean isClosed() { return closed; }

    /**
     * Only marks the image closed; the game's NativeImage also frees its native pixel memory.
     */
    @Override
    public void close() { closed = true; }
}
