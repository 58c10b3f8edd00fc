/** Stand-in for Minecraft 1.21.1 NbtSizeTracker (class_2505): caps how many bytes and how deep an NBT read may go. */
package net.minecraft;

/**
 * Going over the byte or depth limit throws IllegalStateException here, whereas the game throws
 * its own NBT size validation exception.
 */
public class class_2505 {
    private final long maxBytes;
    private final int maxDepth;
    private long bytes;
    private int depth;

    public class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    public static class_2505 method_53899(long maxBytes) {
        return new class_2505(maxBytes, 512);
    }

    public static class_2505 method_53898() {
        return new class_2505(Long.MAX_VALUE, 512);
    }

    public void add(long count) {
        bytes += count;
        if (bytes > maxBytes) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + bytes + " bytes where max allowed: " + maxBytes);
        }
    }

    public void pushStack() {
        if (++depth > maxDepth) {
            throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
    }

    public void popStack() {
        depth--;
    }

    public long getAllocatedBytes() {
        return bytes;
    }
}
