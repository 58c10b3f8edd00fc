/** Stand-in for Minecraft 1.21.1 Mouse (class_312): the pointer position (scaled GUI coordinates) and the wheel. */
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The wheel: scrolls the open screen, else moves the hotbar selection. */
    public void method_1598(long window, double horizontal, double vertical) {
        if (window != client.method_22683().method_4490() || vertical == 0 && horizontal == 0) return;
        if (client.field_1755 != null) {
            client.field_1755.method_25401(x, y, horizontal, vertical);
        } else if (client.field_1724 != null) {
            class_1661 inventory = client.field_1724.method_31548();
            int step = (int) Math.signum(vertical);
            inventory.field_7545 = Math.floorMod(inventory.field_7545 - step, 9);
        }
    }
}
