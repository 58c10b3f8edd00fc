/** Stand-in for Minecraft 1.21.1 RegistryByteBuf (class_9129): a packet buffer that also knows the registries. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends PacketByteBuf {
    private final DynamicRegistryManager registryManager;

    public class_9129(ByteBuf buf, DynamicRegistryManager registryManager) {
        super(buf);
        this.registryManager = registryManager;
    }

    public class_9129(ByteBuf buf) {
        this(buf, DynamicRegistryManager.INSTANCE);
    }

    public DynamicRegistryManager getRegistryManager() {
        return registryManager;
    }
}
