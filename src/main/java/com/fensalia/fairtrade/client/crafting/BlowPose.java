package com.fensalia.fairtrade.client.crafting;

/**
 * Blow-pose state carried by a villager for rendering.
 *
 * <p>{@link #fairtrade$lift()} is the strike-and-return curve of a work blow, while
 * {@link #fairtrade$placard()} is a separate flag for holding up a placard.
 */
public interface BlowPose {
	/**
	 * Range follows the lift curve; a villager with no blow in progress reads 0.
	 */
	float fairtrade$lift();

	void fairtrade$setLift(float lift);

	boolean fairtrade$placard();

	void fairtrade$setPlacard(boolean placard);
}
