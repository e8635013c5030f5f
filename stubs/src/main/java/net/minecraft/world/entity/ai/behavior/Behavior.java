// Stand-in for Minecraft's Behavior.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * A behaviour that runs over several ticks: it starts when its memory conditions and
 * {@link #checkExtraStartConditions} hold, ticks while {@link #canStillUse} holds and its time is
 * not up, then stops.
 */
public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
    private final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final int duration;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    protected Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) {
        this.entryCondition = entryCondition;
        this.duration = duration;
    }

    @Override public Status getStatus() { return status; }
    @Override public Set<MemoryModuleType<?>> getRequiredMemories() { return entryCondition.keySet(); }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long time) {
        if (!hasRequiredMemories(entity) || !checkExtraStartConditions(level, entity)) return false;
        status = Status.RUNNING;
        // The run ends at the start time plus a fixed duration. Minecraft picks a random length
        // between a minimum and a maximum duration.
        endTimestamp = time + duration;
        start(level, entity, time);
        return true;
    }

    @Override
    public final void tickOrStop(ServerLevel level, E entity, long time) {
        if (time <= endTimestamp && canStillUse(level, entity, time)) tick(level, entity, time);
        else doStop(level, entity, time);
    }

    @Override
    public final void doStop(ServerLevel level, E entity, long time) {
        status = Status.STOPPED;
        stop(level, entity, time);
    }

    protected void start(ServerLevel level, E entity, long time) {}
    protected void tick(ServerLevel level, E entity, long time) {}
    protected void stop(ServerLevel level, E entity, long time) {}
    protected boolean canStillUse(ServerLevel level, E entity, long time) { return false; }
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) { return true; }

    protected boolean hasRequiredMemories(E entity) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> entry : entryCondition.entrySet()) {
            if (!entity.getBrain().checkMemory(entry.getKey(), entry.getValue())) return false;
        }
        return true;
    }

    @Override public String debugString() { return getClass().getSimpleName(); }

    public enum Status { STOPPED, RUNNING }
}
