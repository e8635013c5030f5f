// Stand-in for Minecraft's MemoryAccessor.
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.Optional;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** One memory of the brain a declarative behaviour is running on, read and written while it runs. */
public final class MemoryAccessor<V> {
    private final BehaviorBuilder.Instance<?> owner;
    final MemoryModuleType<V> type;
    final MemoryStatus condition;

    MemoryAccessor(BehaviorBuilder.Instance<?> owner, MemoryModuleType<V> type, MemoryStatus condition) {
        this.owner = owner;
        this.type = type;
        this.condition = condition;
    }

    Optional<V> value() { return owner.brain().getMemory(type); }

    public void set(V value) { owner.brain().setMemory(type, value); }

    public void erase() { owner.brain().eraseMemory(type); }

    boolean holds(Brain<?> brain) { return brain.checkMemory(type, condition); }
}
