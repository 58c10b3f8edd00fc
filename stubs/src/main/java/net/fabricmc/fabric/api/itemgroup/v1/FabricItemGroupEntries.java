/** Stand-in for Fabric API's FabricItemGroupEntries (an ItemGroup.Entries): the items shown in one creative tab. */
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ItemConvertible;
import net.minecraft.class_1792;

public final class FabricItemGroupEntries {
    private final List<class_1792> items = new ArrayList<>();

    /** ItemGroup.Entries.add(ItemConvertible). */
    public void method_45421(ItemConvertible item) {
        items.add(item.method_8389());
    }

    public List<class_1792> items() {
        return Collections.unmodifiableList(items);
    }
}
