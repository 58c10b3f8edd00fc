package net.seltefen.tales.mixin;

import java.util.List;

import net.seltefen.tales.compat.ProtectionHooks;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Retire des blocs d'une explosion ceux des plots et des capitales protégés ({@link ProtectionHooks#filterExplosion}).
 *
 * <p>On cible {@link class_1927#method_8348} ({@code collectBlocksAndDamageEntities}) en TAIL :
 * la liste {@link class_1927#method_8346} est alors remplie et pas encore détruite.
 */
@Mixin(class_1927.class)
public abstract class ExplosionMixin {
    @Shadow @Final private class_1937 field_9187;

    @Shadow public abstract List<class_2338> method_8346();

    @Inject(method = "method_8348()V", at = @At("TAIL"))
    private void seltefenTales$filterExplosion(CallbackInfo ci) {
        ProtectionHooks.filterExplosion(field_9187, method_8346());
    }
}
