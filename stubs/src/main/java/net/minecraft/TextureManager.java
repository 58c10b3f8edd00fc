/** Stand-in for Minecraft 1.21.1 TextureManager: registers and destroys dynamic textures by id. */
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextureManager {
    private final Map<class_2960, class_1043> textures = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = counters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft", String.format("dynamic/%s_%d", prefix, n));
        // Only stored here; the game's manager also loads the texture for rendering.
        textures.put(id, texture);
        return id;
    }

    public void method_4615(class_2960 id) {
        class_1043 texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    public Map<class_2960, class_1043> textures() { return textures; }
}
