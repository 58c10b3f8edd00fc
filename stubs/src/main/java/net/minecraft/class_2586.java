/** Stand-in for Minecraft 1.21.1 BlockEntity (class_2586): extra data stored at a block position. */
package net.minecraft;

public abstract class class_2586 {
    private final BlockEntityType<?> type;
    protected final class_2338 pos;
    private class_2680 cachedState;
    protected class_1937 world;
    private boolean removed;
    private int dirtyCount;

    protected class_2586(BlockEntityType<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public class_2338 getPos() { return pos; }

    public class_2680 getCachedState() { return cachedState; }

    public void setCachedState(class_2680 state) { cachedState = state; }

    public class_1937 getWorld() { return world; }

    public void setWorld(class_1937 world) { this.world = world; }

    public boolean isRemoved() { return removed; }

    public void markRemoved() { removed = true; }

    /** markDirty: the world must save this block entity again. */
    public void method_5431() { dirtyCount++; }

    public int dirtyCount() { return dirtyCount; }

    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {}

    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {}

    /** read: loads the block entity's own data from NBT. */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        readNbt(nbt, registries);
    }

    /** createNbtWithIdentifyingData: the data plus id, x, y, z. */
    public class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        writeNbt(nbt, registries);
        nbt.method_10582("id", type.getId());
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        return nbt;
    }

    /** createFromNbt: a block entity of the NBT's id for that block, or null when they do not match. */
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        BlockEntityType<?> type = BlockEntityType.byId(nbt.method_10558("id"));
        if (type == null || !type.supports(state)) return null;
        class_2586 be = type.instantiate(pos, state);
        be.method_58690(nbt, registries);
        return be;
    }
}
