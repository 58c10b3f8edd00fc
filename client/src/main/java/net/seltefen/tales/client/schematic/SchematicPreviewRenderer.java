package net.seltefen.tales.client.schematic;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.schematic.Schematic;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_776;

/**
 * Rendu "fantôme" du schéma en cours de placement. Contour 3D<br>
 * (boîte du volume) + rendu bloc par bloc via le {@link class_776 block renderer}<br>
 * vanilla réutilisé sur un {@link class_4597 provider} qui peut forcer la couche translucide et<br>
 * plafonne l'alpha (via {@link GhostVertexConsumer}). Aucun bloc n'est jamais<br>
 * écrit dans le monde : tout reste purement visuel. Plafond strict via {@code previewMaxBlocks}.
 */
@Environment(EnvType.CLIENT)
public final class SchematicPreviewRenderer {

    /** Alpha maximal du fantôme (semi-transparent). */
    public static final int GHOST_ALPHA = 140;

    /**
     * One shared provider serves every frame. It is bound to the frame's consumers only for the
     * block loop and holds no consumers between calls.
     */
    private static final GhostProvider PROVIDER = new GhostProvider();

    private SchematicPreviewRenderer() {
    }

    /** Dessine l'aperçu si un placement est actif. */
    public static void render(WorldRenderContext context) {
        // All checks run before anything is pushed or any buffer is requested, so an early return
        // leaves the matrix stack and the buffers untouched.
        if (!PlacementController.isActive()) {
            return;
        }
        Schematic schematic = PlacementController.current();
        class_2338 origin = PlacementController.origin();
        if (schematic == null || origin == null) {
            return;
        }
        class_4587 matrices = context.matrixStack();
        class_4184 camera = context.camera();
        if (matrices == null || camera == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_4597 consumers = context.consumers();
        // This stays null when the context supplies consumers. Only the fallback created here is
        // handled at the end of this method.
        class_4597.class_4598 immediate = null;
        if (consumers == null) {
            // repli si le contexte ne fournit pas de provider
            immediate = client.method_22940().method_23000();
            consumers = immediate;
        }

        // Origine du schéma exprimée relativement à la position de la caméra.
        class_243 cam = camera.method_19326();
        double ox = origin.method_10263() - cam.field_1352;
        double oy = origin.method_10264() - cam.field_1351;
        double oz = origin.method_10260() - cam.field_1350;

        // Contour 3D du volume complet.
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());
        class_761.method_22980(matrices, lines,
                ox, oy, oz,
                ox + schematic.sizeX(), oy + schematic.sizeY(), oz + schematic.sizeZ(),
                1f, 1f, 1f, 1f);

        // Rendu bloc par bloc (échantillonné au-delà du plafond).
        int maxBlocks = Math.max(1, SeltefenTales.config().schematics.previewMaxBlocks);
        int total = schematic.blockCount();
        // This is ceiling division. 10000 blocks with a cap of 2500 give a stride of 4, so every
        // fourth non-air block is drawn. At or below the cap the stride is 1.
        int stride = Math.max(1, (total + maxBlocks - 1) / maxBlocks);
        class_776 renderer = client.method_1541();
        int[] indices = schematic.indices();
        int sizeX = schematic.sizeX();
        int sizeZ = schematic.sizeZ();
        int layer = sizeX * sizeZ;
        int seen = 0;
        int drawn = 0;

        PROVIDER.bind(consumers);
        matrices.method_22903();
        // From here on, every block offset is relative to the schematic origin, which is already
        // relative to the camera.
        matrices.method_22904(ox, oy, oz);
        try {
            for (int i = 0; i < indices.length && drawn < maxBlocks; i++) {
                class_2680 state = schematic.stateAtIndex(i);
                if (state.method_26215()) {
                    continue; // AIR
                }
                // The seen counter counts only non-air blocks. It advances before the render-type
                // check, so a skipped render type still uses up its sampling slot.
                if (seen++ % stride != 0) {
                    continue;
                }
                class_2464 type = state.method_26217();
                if (type == class_2464.field_11455) {
                    continue;
                }
                // Indices run x fastest, then z, then y. With sizeX 4 and sizeZ 3, index 17 gives
                // x 1, z 1, y 1 (1 + 4·1 + 12·1).
                int x = i % sizeX;
                int z = (i / sizeX) % sizeZ;
                int y = i / layer;

                // This must be set before every block because the provider is shared and otherwise
                // keeps the previous block's value.
                PROVIDER.setForceTranslucent(type == class_2464.field_11458);
                matrices.method_22903();
                matrices.method_46416(x, y, z); // position du bloc dans le schéma
                // 15728880 : éclairage maximal (ciel et bloc à 15)
                renderer.method_3353(state, matrices, PROVIDER,
                        15728880, class_4608.field_21444);
                matrices.method_22909();
                drawn++;
            }
        } finally {
            matrices.method_22909(); // dépile la translation vers l'origine du schéma
            // Unbinding in the finally block stops the shared provider from keeping this frame's
            // consumers after an exception.
            PROVIDER.unbind();
        }
        if (immediate != null) {
            immediate.method_22993();
        }
    }

    /** {@link class_4597 Provider} qui peut re-router la couche vers la translucide et plafonne l'alpha. */
    @Environment(EnvType.CLIENT)
    private static final class GhostProvider implements class_4597 {
        private class_4597 delegate;
        private boolean forceTranslucent = true;

        void bind(class_4597 provider) {
            this.delegate = provider;
        }

        void unbind() {
            this.delegate = null;
        }

        void setForceTranslucent(boolean force) {
            this.forceTranslucent = force;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            // Every buffer handed out is wrapped, whichever layer is chosen, so no vertex bypasses
            // the alpha cap.
            class_1921 target = forceTranslucent ? class_1921.method_23583() : layer;
            return new GhostVertexConsumer(delegate.getBuffer(target), GHOST_ALPHA);
        }
    }

    /**
     * Enveloppe qui ne force jamais l'alpha à une valeur fixe : elle ne fait que
     * plafonner l'alpha original au maximum du fantôme. Les faces transparentes
     * restent invisibles, les autres deviennent semi-transparentes.
     */
    @Environment(EnvType.CLIENT)
    private static final class GhostVertexConsumer implements class_4588 {
        private final class_4588 delegate;
        private final int maxAlpha;

        GhostVertexConsumer(class_4588 delegate, int maxAlpha) {
            this.delegate = delegate;
            this.maxAlpha = maxAlpha;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            delegate.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            // This only lowers alpha. A source alpha of 0 stays 0, so hidden faces stay hidden,
            // and 255 becomes 140.
            delegate.method_1336(red, green, blue, Math.min(alpha, maxAlpha));
            return this;
        }

        public class_4588 method_22915(float red, float green, float blue, float alpha) {
            // Floats are scaled and truncated before the cap. 1.0 gives 255 and then 140, while
            // 0.5 gives 127, which is kept.
            return method_1336((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
        }

        public class_4588 method_39415(int argb) {
            // The top byte is alpha. 0x80FFFFFF gives 255, 255, 255 with alpha 128, which is under
            // the cap and kept.
            return method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            delegate.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            delegate.method_22914(x, y, z);
            return this;
        }
    }
}
