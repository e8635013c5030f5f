/*
 * Replaces the held-item translation of the crossed-arms layer when the render state is a BlowPose
 * with its placard flag set, moving and scaling the item and then skipping the vanilla placement.
 * Any other state falls through to the vanilla code unchanged.
 */
package com.fensalia.fairtrade.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fensalia.fairtrade.client.crafting.BlowPose;

import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CrossedArmsItemLayer.class)
public abstract class CrossedArmsItemLayerMixin {
	private static final float PLACARD_Y = -0.15F;
	private static final float PLACARD_Z = -0.45F;
	private static final float PLACARD_SCALE = 1.36F;

	/* Placement used for baby villagers. */
	private static final float FLAG_X = 0.3125F;
	private static final float FLAG_Y = 0.925F;
	private static final float FLAG_Z = -0.1875F;
	private static final float FLAG_SCALE = 1.3F;

	@Inject(
			method = "applyTranslation(Lnet/minecraft/client/renderer/entity/state/HoldingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V",
			at = @At("HEAD"),
			cancellable = true
	)
	private void fairtrade$placardUp(HoldingEntityRenderState state, PoseStack poseStack, CallbackInfo ci) {
		if (!(state instanceof BlowPose pose) || !pose.fairtrade$placard()) return;
		float scale = state.isBaby ? FLAG_SCALE : PLACARD_SCALE;
		if (state.isBaby) {
			poseStack.translate(FLAG_X, FLAG_Y, FLAG_Z);
		} else {
			// Each unit of lift takes 0.075 off the y offset, so a lift of 2 gives -0.15 - 0.15 =
			// -0.30.
			poseStack.translate(0.0F, PLACARD_Y - pose.fairtrade$lift() * 0.075F, PLACARD_Z);
		}
		// The negative y and z factors mirror the item on those axes while keeping its size equal
		// on all three.
		poseStack.scale(scale, -scale, -scale);
		// Cancelling stops the vanilla translation from being applied on top of this one.
		ci.cancel();
	}
}
