package com.fensalia.fairtrade.client.crafting;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Client record of when each villager last struck a work blow. Striking again inside the
 * pose window just restarts it.
 */
public final class WorkBlows {
	/**
	 * Weak keys, so a villager that leaves the level is not remembered for the session.
	 */
	private static final Map<Villager, Integer> LAST_BLOW = new WeakHashMap<>();

	private WorkBlows() {
	}

	/** Restarts the blow on that villager. */
	public static void blow(Villager villager) {
		// Storing the tick count restarts the window from this tick even mid-blow.
		LAST_BLOW.put(villager, villager.tickCount);
	}

	/** How far the head is lifted this frame, in {@code [0, 1]}; one blow lasts 8 ticks. */
	public static float lift(Villager villager, float partialTicks) {
		Integer blowAt = LAST_BLOW.get(villager);
		if (blowAt == null) {
			return 0.0F;
		}
		// Example: struck at tick 100, now tick 104 with partialTicks 0 gives progress 0.5 and
		// lift sin(pi/2) = 1.
		float progress = (villager.tickCount - blowAt + partialTicks) / 8.0F;
		// Outside the window the head rests at 0; a negative progress can occur if tickCount is
		// below the stored tick.
		return progress < 0.0F || progress >= 1.0F ? 0.0F : Mth.sin(progress * (float) Math.PI);
	}
}
