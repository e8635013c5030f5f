/*
 * A villager brain behavior for market hours. While the villager's laws report market hours and it
 * has a bell, it walks to a spot on a ring around that bell. Once there, it stands watching the
 * nearest player, or the bell if no player is near. The place and tick count are kept on the
 * instance from start to stop, so start must run before tick.
 */
package com.fensalia.fairtrade.calendar;

import com.google.common.collect.ImmutableMap;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.union.RallyBehavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * During market hours, villagers walk to a spot around their own bell and watch nearby players.
 */
public final class MarketBehavior extends Behavior<Villager> {
	public static final int PRIORITY = 1;

	private static final float SPEED = 0.5F;
	private static final int RING = 6;
	private static final int CLIMB = 2;
	private static final double WATCH_RANGE = 8;
	/**
	 * Being within 1.5 blocks of the bottom centre of the place counts as arrived.
	 */
	private static final double ARRIVED = 1.5;
	/**
	 * After 800 ticks of one run, the villager stops walking and starts watching from wherever it
	 * stands, so an unreachable place does not keep it walking.
	 */
	private static final int WALK_TICKS = 20 * 40;

	/**
	 * Chosen in start. It is null when the villager had no bell then, and tick then does nothing.
	 */
	private net.minecraft.core.@Nullable BlockPos place;
	private int ticks;

	public MarketBehavior() {
		// Both memories only need to be registered, not present. The 72000 is the run's timeout in
		// ticks.
		super(ImmutableMap.of(
			MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED,
			MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED
		), 72000);
	}

	static boolean atMarket(ServerLevel level, Villager villager) {
		return Laws.marketHours(villager, level) && Laws.bellOf(villager, level) != null;
	}

	@Override
	protected boolean checkExtraStartConditions(ServerLevel level, Villager villager) {
		// A trading villager is not pulled away at the start. Once running, canStillUse ignores
		// trading and tick just pauses.
		return atMarket(level, villager) && villager.getTradingPlayer() == null;
	}

	@Override
	protected boolean canStillUse(ServerLevel level, Villager villager, long timestamp) {
		return atMarket(level, villager);
	}

	@Override
	protected void start(ServerLevel level, Villager villager, long timestamp) {
		BlockPos bell = Laws.bellOf(villager, level);
		// Gives a spot 6 blocks from the bell, at the villager's own start angle, allowing a climb
		// of 2.
		place = bell != null ? RallyBehavior.placeNear(villager, bell, RING, RallyBehavior.startAngle(villager), CLIMB) : null;
		ticks = 0;
	}

	@Override
	protected void tick(ServerLevel level, Villager villager, long timestamp) {
		ticks++;
		BlockPos bell = Laws.bellOf(villager, level);
		if (bell == null || place == null || villager.getTradingPlayer() != null) return;

		boolean arrived = villager.position().closerThan(Vec3.atBottomCenterOf(place), ARRIVED);
		if (!arrived && ticks < WALK_TICKS) {
			// A walk target already present is left alone rather than replaced every tick.
			if (!villager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
				villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(place, SPEED, 0));
			}
			return;
		}

		// The walk target is dropped so the villager stays put.
		villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		var watched = level.getNearestPlayer(villager, WATCH_RANGE);
		// If the nearest player within 8 blocks is a spectator, the villager looks at the bell,
		// and no other player is tried.
		if (watched != null && !watched.isSpectator()) {
			villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(watched, true));
		} else {
			villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(bell));
		}
	}

	@Override
	protected void stop(ServerLevel level, Villager villager, long timestamp) {
		place = null;
		// Clearing the walk target here stops the villager from finishing its walk after market
		// hours end.
		villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
	}
}
