/** Stand-in for Minecraft 1.21.1 ItemGroup: a creative tab, known here only by its registry key. */
package net.minecraft;

public final class ItemGroup {
    private ItemGroup() {
    }
}
