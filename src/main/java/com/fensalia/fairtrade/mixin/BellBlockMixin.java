package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.calendar.BellSignal;
import com.fensalia.fairtrade.trust.ElderCall;
import com.fensalia.fairtrade.trust.Elders;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the bell a comparator output: whether it has one and its strength both come from
 * {@link BellSignal}. A player ringing the bell calls the village's elder.
 */
@Mixin(BellBlock.class)
public abstract class BellBlockMixin {

    /**
     * This method has no annotation, so Mixin merges it into BellBlock and it replaces the block's
     * comparator hooks.
     */
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return BellSignal.enabled();
    }

    /**
     * The direction the comparator reads from is ignored.
     */
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        return BellSignal.phase(level, pos);
    }

    /**
     * Only a ring that happened, by a player on the server; {@link ElderCall} answers only for an
     * unowned village.
     */
    @Inject(method = "attemptToRing(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Z",
            at = @At("RETURN"))
    private void fairtrade$callElder(@Nullable Entity ringer, Level level, BlockPos pos, @Nullable Direction direction,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && ringer instanceof ServerPlayer player && Elders.enabled()) {
            ElderCall.call(player, pos);
        }
    }
}
