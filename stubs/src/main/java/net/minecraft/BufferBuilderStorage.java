/** Stand-in for Minecraft 1.21.1 BufferBuilderStorage: the client's shared entity vertex consumers. */
package net.minecraft;

public class BufferBuilderStorage {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }
}
