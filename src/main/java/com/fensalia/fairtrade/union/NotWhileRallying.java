/*
 * Adapts a villager brain behavior so that rallying, as reported by Union.rallying, blocks it:
 * status, required memories, stopping and the debug text are handed straight to the wrapped
 * behavior, while starting and ticking first check whether the villager is rallying.
 */
package com.fensalia.fairtrade.union;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;

/** Wraps a villager behavior so that it does not start while the villager is rallying, and is stopped
 *  when the villager starts rallying while it runs. */
public record NotWhileRallying(BehaviorControl<? super Villager> behavior) implements BehaviorControl<Villager> {
    @Override
    public Behavior.Status getStatus() {
        return behavior.getStatus();
    }

    @Override
    public Set<MemoryModuleType<?>> getRequiredMemories() {
        return behavior.getRequiredMemories();
    }

    @Override
    public boolean tryStart(ServerLevel level, Villager villager, long timestamp) {
        // The rallying check runs first, so while the villager rallies the wrapped behavior's own
        // start conditions are not evaluated at all.
        return Union.rallying(villager) == null && behavior.tryStart(level, villager, timestamp);
    }

    @Override
    public void tickOrStop(ServerLevel level, Villager villager, long timestamp) {
        // tryStart only guards the start, so a behavior already running when rallying begins is
        // stopped here instead of ticked.
        if (Union.rallying(villager) != null) {
            behavior.doStop(level, villager, timestamp);
        } else {
            behavior.tickOrStop(level, villager, timestamp);
        }
    }

    @Override
    public void doStop(ServerLevel level, Villager villager, long timestamp) {
        behavior.doStop(level, villager, timestamp);
    }

    @Override
    public String debugString() {
        return "NotWhileRallying(" + behavior.debugString() + ")";
    }
}
