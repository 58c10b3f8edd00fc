/** Stand-in for Minecraft 1.21.1 BlankNumberFormat (class_9020): shows no number. */
package net.minecraft;

public final class class_9020 implements NumberFormat {
    public static final class_9020 field_47557 = new class_9020();

    private class_9020() {}

    @Override
    public class_5250 format(int number) { return class_2561.method_43473(); }
}
