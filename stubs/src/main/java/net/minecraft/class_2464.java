/** Stand-in for Minecraft 1.21.1 BlockRenderType (class_2464): how a block state is drawn. */
package net.minecraft;

public enum class_2464 {
    field_11455,
    ENTITYBLOCK_ANIMATED,
    field_11458
}
