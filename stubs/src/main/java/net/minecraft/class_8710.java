/** Stand-in for Minecraft 1.21.1 CustomPayload (class_8710): a mod's network message, named by its channel id. */
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for CustomPayload.Id (class_9154): the channel id of a payload type. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
