package net.seltefen.tales.client.mixin;

import net.seltefen.tales.client.schematic.PlacementController;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepte la molette pendant le mode placement : tant que {@link
 * PlacementController} est actif et qu'aucun écran n'est ouvert, la molette est
 * transmise au contrôleur au lieu d'être traitée par Minecraft.
 *
 * <p>On cible {@link class_312#method_1598} (le handler {@code onMouseScroll})
 * en HEAD et on l'annule pour empêcher la suite du traitement par Minecraft.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseMixin {

    @Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true)
    private void seltefenTales$onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // When placement mode is off, the method returns without cancelling, so vanilla scrolling
        // is unchanged.
        if (!PlacementController.isActive()) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 != null || client.field_1724 == null) return;
        if (client.method_22683() == null) return;
        // Only scroll events for the client's own window are taken. Any other window handle falls
        // through to vanilla.
        if (window != client.method_22683().method_4490()) return;

        if (vertical != 0.0) PlacementController.onScroll(vertical);
        // The event is cancelled even when only horizontal scroll arrives, so vanilla never acts
        // on it while placing.
        ci.cancel();
    }
}
