package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.laws.BellMemory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link BellMemory} and {@link JobSites} that a block was put down.
 */
@Mixin(Block.class)
public abstract class BlockPlacedMixin {

    /**
     * Runs at TAIL, once the block and its block entity stand. Both callees ignore blocks that are
     * not theirs: BellMemory anything but a bell carrying a village, JobSites anything no villager
     * could work at.
     */
    @Inject(method = "setPlacedBy", at = @At("TAIL"))
    private void fairtrade$placed(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack,
                                  CallbackInfo ci) {
        if (level instanceof ServerLevel serverLevel) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) BellMemory.placed(serverLevel, blockEntity, stack);
            if (placer instanceof ServerPlayer player) JobSites.placed(serverLevel, pos, player);
        }
    }
}
