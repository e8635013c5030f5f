package com.fensalia.fairtrade.client.mixin;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the scroll offset of the trade list.
 */
@Mixin(MerchantScreen.class)
public interface MerchantScreenAccessor {
    /**
     * Needed to map the visible rows to offers, since the list is scrolled.
     */
    @Accessor("scrollOff")
    int fairtrade$getScrollOff();
}
