/** Stand-in for Minecraft 1.21.1 GameOptions: only the hudHidden flag (F1). */
package net.minecraft;

public class GameOptions {
    public boolean field_1842;
}
