/** Stand-in for Minecraft 1.21.1 NativeImageBackedTexture (class_1043): a texture owning a NativeImage. */
package net.minecraft;

public class class_1043 implements AutoCloseable {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 getImage() { return image; }

    @Override
    public void close() { image.close(); }
}
