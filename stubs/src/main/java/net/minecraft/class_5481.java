/** Stand-in for Minecraft 1.21.1 OrderedText (class_5481): a line of styled characters handed out one by one. */
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 EMPTY = visitor -> true;

    boolean accept(CharacterVisitor visitor);

    @FunctionalInterface
    interface CharacterVisitor {
        boolean accept(int index, class_2583 style, int codePoint);
    }
}
