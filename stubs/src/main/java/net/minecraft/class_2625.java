/** Stand-in for Minecraft 1.21.1 SignBlockEntity (class_2625): front and back text and the wax flag. */
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 frontText = new class_8242();
    private class_8242 backText = new class_8242();
    private boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public class_8242 method_49853() { return frontText; }

    public class_8242 getBackText() { return backText; }

    public boolean isWaxed() { return waxed; }

    /** setText: sets the front or back face; true when it changed. */
    public boolean method_49840(class_8242 text, boolean front) {
        class_8242 old = front ? frontText : backText;
        if (front) frontText = text;
        else backText = text;
        if (old.equals(text)) return false;
        // Only marks the block entity dirty; Minecraft's sign, here and in method_49849, also
        // sends a block update to the world's listeners.
        method_5431();
        return true;
    }

    /** setWaxed: true when it changed. */
    public boolean method_49849(boolean waxed) {
        if (this.waxed == waxed) return false;
        this.waxed = waxed;
        method_5431();
        return true;
    }

    @Override
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
        if (nbt.contains("front_text")) frontText = class_8242.fromNbt(nbt.method_10562("front_text"));
        if (nbt.contains("back_text")) backText = class_8242.fromNbt(nbt.method_10562("back_text"));
        waxed = nbt.getBoolean("is_waxed");
    }

    @Override
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10566("front_text", frontText.toNbt());
        nbt.method_10566("back_text", backText.toNbt());
        nbt.method_10556("is_waxed", waxed);
    }
}
