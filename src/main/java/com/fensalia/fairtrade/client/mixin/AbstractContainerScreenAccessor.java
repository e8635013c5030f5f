/*
 * Mixin accessor that reads the private position and size fields of any container screen, so code
 * outside the screen class can get the panel's left and top offsets, width and height.
 */
package com.fensalia.fairtrade.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	@Accessor("leftPos")
	int fairtrade$getLeftPos();

	@Accessor("topPos")
	int fairtrade$getTopPos();

	@Accessor("imageWidth")
	int fairtrade$getImageWidth();

	@Accessor("imageHeight")
	int fairtrade$getImageHeight();
}
