/*
 * Gives mod code read access to a furnace's private remaining burn time through a Mixin-generated
 * getter.
 */
package com.fensalia.fairtrade.mixin;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a furnace's private fuel timer. */
@Mixin(AbstractFurnaceBlockEntity.class)
public interface FurnaceAccessor {
    @Accessor("litTimeRemaining")
    int fairtrade$litTimeRemaining();
}
