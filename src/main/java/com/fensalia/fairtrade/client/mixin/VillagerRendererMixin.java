package com.fensalia.fairtrade.client.mixin;

import com.fensalia.fairtrade.client.crafting.BlowPose;
import com.fensalia.fairtrade.client.crafting.WorkBlows;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.union.RallyBehavior;

import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fills the blow pose of a villager's render state from the villager each frame. */
@Mixin(VillagerRenderer.class)
public abstract class VillagerRendererMixin {
	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void fairtrade$blowPose(Villager villager, VillagerRenderState state, float partialTick, CallbackInfo ci) {
		BlowPose pose = (BlowPose) state;
		var held = villager.getMainHandItem();
		// A rally placard or a work tool is held up in front; a work blow then dips it.
		pose.fairtrade$setPlacard(RallyBehavior.isPlacard(held) || WorkRoutine.isWorkItem(held));
		pose.fairtrade$setLift(WorkBlows.lift(villager, partialTick));
	}
}
