/*
 * Runs BellSignal.tick with the bell's level, position and block state before any vanilla bell
 * tick logic.
 */
package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.calendar.BellSignal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ticks the shared {@link BellSignal} state at the start of every bell block-entity server tick.
 */
@Mixin(BellBlockEntity.class)
public abstract class BellBlockEntityMixin {

    /**
     * HEAD injection runs before vanilla tick logic that could return early; static because the
     * target serverTick is static, and the bell entity argument goes unused.
     */
    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void fairtrade$tellComparators(Level level, BlockPos pos, BlockState state, BellBlockEntity bell, CallbackInfo ci) {
        BellSignal.tick(level, pos, state);
    }
}
