/** Stand-in for Fabric API's ItemGroupEvents: one entries-modification event per creative tab key. */
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.ItemGroup;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<ItemGroup>, Event<ModifyEntries>> BY_GROUP = new HashMap<>();

    private ItemGroupEvents() {
    }

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<ItemGroup> groupKey) {
        return BY_GROUP.computeIfAbsent(groupKey, key -> EventFactory.createArrayBacked(ModifyEntries.class,
                listeners -> entries -> {
                    for (ModifyEntries l : listeners) {
                        l.modifyEntries(entries);
                    }
                }));
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
