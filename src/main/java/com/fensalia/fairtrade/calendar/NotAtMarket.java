/*
 * Lets ordinary villager behaviors give way to MarketBehavior. The wrapper refuses to start its
 * inner behavior while MarketBehavior.atMarket holds, and stops it as soon as that becomes true
 * mid-run. Everything else is passed straight through, so the brain sees the inner behavior's own
 * status and memories.
 */
package com.fensalia.fairtrade.calendar;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;

/** Wraps a behavior so that it neither starts nor keeps running while the villager is at the market. */
public record NotAtMarket(BehaviorControl<? super Villager> behavior) implements BehaviorControl<Villager> {
	@Override public Behavior.Status getStatus() { return behavior.getStatus(); }
	@Override public Set<MemoryModuleType<?>> getRequiredMemories() { return behavior.getRequiredMemories(); }
	@Override public boolean tryStart(ServerLevel level, Villager villager, long timestamp) {
		return !MarketBehavior.atMarket(level, villager) && behavior.tryStart(level, villager, timestamp);
	}
	@Override public void tickOrStop(ServerLevel level, Villager villager, long timestamp) {
		// This is checked every tick, so market hours beginning stop a running behavior at once
		// rather than when it would end on its own.
		if (MarketBehavior.atMarket(level, villager)) behavior.doStop(level, villager, timestamp);
		else behavior.tickOrStop(level, villager, timestamp);
	}
	@Override public void doStop(ServerLevel level, Villager villager, long timestamp) {
		behavior.doStop(level, villager, timestamp);
	}
	@Override public String debugString() { return "NotAtMarket(" + behavior.debugString() + ")"; }
}
