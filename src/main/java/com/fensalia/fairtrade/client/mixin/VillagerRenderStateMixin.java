/*
 * Adds a lift amount and a placard flag to each villager render state and implements BlowPose over
 * them. The crossed-arms placement mixin reads both through that interface.
 */
package com.fensalia.fairtrade.client.mixin;

import com.fensalia.fairtrade.client.crafting.BlowPose;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Stores the blow pose on the villager render state. */
@Mixin(VillagerRenderState.class)
public abstract class VillagerRenderStateMixin implements BlowPose {
	/**
	 * Both fields start at 0 and false, so a state whose setters never ran shows no placard.
	 */
	@Unique
	private float fairtrade$lift;

	@Unique
	private boolean fairtrade$placard;

	@Override
	public float fairtrade$lift() {
		return fairtrade$lift;
	}

	@Override
	public void fairtrade$setLift(float lift) {
		this.fairtrade$lift = lift;
	}

	@Override
	public boolean fairtrade$placard() {
		return fairtrade$placard;
	}

	@Override
	public void fairtrade$setPlacard(boolean placard) {
		this.fairtrade$placard = placard;
	}
}
