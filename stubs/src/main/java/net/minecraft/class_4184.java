/** Stand-in for Minecraft 1.21.1 Camera (class_4184): the eye position the world is rendered from. */
package net.minecraft;

public class class_4184 {
    private class_243 pos;

    public class_4184(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_19326() { return pos; }

    public void setPos(class_243 pos) { this.pos = pos; }
}
