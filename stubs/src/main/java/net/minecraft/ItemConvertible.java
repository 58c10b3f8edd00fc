/** Stand-in for Minecraft 1.21.1 ItemConvertible: anything that has an item form (items and blocks). */
package net.minecraft;

public interface ItemConvertible {
    class_1792 method_8389();
}
