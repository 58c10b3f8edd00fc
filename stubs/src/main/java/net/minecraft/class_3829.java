/** Stand-in for Minecraft 1.21.1 Clearable (class_3829). */
package net.minecraft;

public interface class_3829 {
    void clear();

    static void method_16825(Object o) {
        if (o instanceof class_3829 c) c.clear();
    }
}
