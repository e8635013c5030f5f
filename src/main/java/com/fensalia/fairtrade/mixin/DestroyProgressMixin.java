package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.laws.BellLocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops mining progress on bells that {@link BellLocks} holds for this player.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class DestroyProgressMixin {

    /**
     * Runs at RETURN, after vanilla has computed progress. Returning 0 means this player makes no
     * mining progress on a held bell.
     */
    @Inject(
        method = "getDestroyProgress",
        at = @At("RETURN"),
        cancellable = true
    )
    private void fairtrade$holdKeptBells(
        Player player,
        BlockGetter level,
        BlockPos pos,
        CallbackInfoReturnable<Float> cir
    ) {
        // The cast through Object is needed because at runtime this object is the BlockState the
        // mixin is applied to.
        BlockState state = (BlockState) (Object) this;
        // Only positive progress is checked; otherwise the vanilla value is left as it is.
        if (cir.getReturnValueF() > 0.0F && BellLocks.holds(player, level, pos, state)) {
            cir.setReturnValue(0.0F);
        }
    }
}
