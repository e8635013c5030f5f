/*
 * Watches loot drops for every block and, for bells only, passes the broken bell's block entity,
 * the level and the finished drop list to BellMemory.dropped.
 */
package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.laws.BellMemory;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands a broken bell's block entity and its drops to {@link BellMemory}.
 */
@Mixin(BlockBehaviour.class)
public abstract class BlockDropsMixin {

    /**
     * At RETURN the list is complete, and nothing is cancelled or replaced, so BellMemory sees
     * exactly what the caller receives.
     */
    @Inject(method = "getDrops", at = @At("RETURN"))
    private void fairtrade$bellRemembersVillage(
        BlockState state,
        LootParams.Builder params,
        CallbackInfoReturnable<List<ItemStack>> cir
    ) {
        if (state.is(Blocks.BELL)) {
            // The block entity parameter is optional and may be null when loot is rolled without
            // one; the cast only narrows the type.
            BellMemory.dropped((BlockEntity) params.getOptionalParameter(LootContextParams.BLOCK_ENTITY),
                params.getLevel(), cir.getReturnValue());
        }
    }
}
