/** Stand-in for Fabric API's KeyBindingHelper: accepts each mod key binding once (the binding itself joins class_304's list). */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (REGISTERED.contains(keyBinding)) {
            throw new IllegalArgumentException("Key binding registered twice");
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }
}
