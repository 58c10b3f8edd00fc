/** Stand-in for Minecraft 1.21.1 WorldView (with BlockView and HeightLimitView): reading blocks and heights. */
package net.minecraft;

public interface WorldView {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);

    int method_8624(class_2902.class_2903 type, int x, int z);

    int method_31607();

    int method_31600();

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    boolean method_22340(class_2338 pos);
}
