package net.seltefen.tales.client.wand;

import net.seltefen.tales.wand.SelectionSyncPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Client entry point for the wand visuals: holds the latest synced selection and registers the
 * render hook that draws it. The field is volatile and the snapshot is immutable.
 */
@Environment(EnvType.CLIENT)
public final class WandClient {

    /** Latest synced state; {@link ClientSelection#EMPTY} whenever nothing should be drawn. */
    private static volatile ClientSelection selection = ClientSelection.EMPTY;

    private WandClient() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(SelectionSyncPayload.ID, (payload, context) ->
                selection = ClientSelection.from(payload));

        // Never carry a stale outline across a server change.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> selection = ClientSelection.EMPTY);

        WorldRenderEvents.AFTER_TRANSLUCENT.register(SelectionRenderer::render);
    }

    /** The latest synced selection; never null. */
    public static ClientSelection selection() {
        ClientSelection current = selection;
        return current == null ? ClientSelection.EMPTY : current;
    }

    public static void clear() {
        selection = ClientSelection.EMPTY;
    }
}
