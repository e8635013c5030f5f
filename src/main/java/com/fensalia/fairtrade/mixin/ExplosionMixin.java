package com.fensalia.fairtrade.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.fensalia.fairtrade.laws.BellProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Blasts spare owned bells and the blocks around them, as {@link BellProtection} decides.
 */
@Mixin(ExplosionDamageCalculator.class)
public abstract class ExplosionMixin {

    /** A block the blast would take is kept when it is protected; vanilla's no stays a no. */
    @ModifyReturnValue(method = "shouldBlockExplode", at = @At("RETURN"))
    private boolean fairtrade$spareOwnedBells(boolean explodes, Explosion explosion, BlockGetter level, BlockPos pos,
                                              BlockState state, float power) {
        return explodes && !BellProtection.isProtected(level, pos, state);
    }
}
