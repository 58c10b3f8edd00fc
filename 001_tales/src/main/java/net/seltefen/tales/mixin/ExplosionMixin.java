package net.seltefen.tales.mixin;

import java.util.List;

import net.seltefen.tales.compat.ProtectionHooks;
import net.minecraft.Explosion;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Retire des blocs d'une explosion ceux des plots et des capitales protégés ({@link ProtectionHooks#filterExplosion}). */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {
    @Shadow @Final private class_1937 world;

    @Shadow public abstract List<class_2338> getAffectedBlocks();

    @Inject(method = "collectBlocksAndDamageEntities", at = @At("TAIL"))
    private void seltefenTales$filterExplosion(CallbackInfo ci) {
        ProtectionHooks.filterExplosion(world, getAffectedBlocks());
    }
}
