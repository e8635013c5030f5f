package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.calendar.BellSignal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Gives the bell a comparator output: whether it has one and its strength both come from
 * {@link BellSignal}.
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
}
