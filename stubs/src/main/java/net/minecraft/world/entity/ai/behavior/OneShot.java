// Stand-in for Minecraft's OneShot.
package net.minecraft.world.entity.ai.behavior;

import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.declarative.Trigger;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** A behaviour that acts once when tried and is done by the next tick. */
public abstract class OneShot<E extends LivingEntity> implements BehaviorControl<E>, Trigger<E> {
    private Behavior.Status status = Behavior.Status.STOPPED;

    @Override public final Behavior.Status getStatus() { return status; }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long time) {
        if (!trigger(level, entity, time)) return false;
        status = Behavior.Status.RUNNING;
        return true;
    }

    @Override public final void tickOrStop(ServerLevel level, E entity, long time) { doStop(level, entity, time); }
    @Override public final void doStop(ServerLevel level, E entity, long time) { status = Behavior.Status.STOPPED; }
    @Override public Set<MemoryModuleType<?>> getRequiredMemories() { return Set.of(); }
    @Override public String debugString() { return getClass().getSimpleName(); }
}
