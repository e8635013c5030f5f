// Stand-in for Minecraft's SetWalkTargetFromBlockMemory.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

/** Sets the walk target to a remembered place (job site, home...) in this level when not there yet and nothing else is targeted. */
public class SetWalkTargetFromBlockMemory extends OneShot<LivingEntity> {
    private final MemoryModuleType<GlobalPos> memory;
    private final float speedModifier;
    private final int closeEnoughDist;

    public SetWalkTargetFromBlockMemory(MemoryModuleType<GlobalPos> memory, float speedModifier, int closeEnoughDist) {
        this.memory = memory;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    @Override
    public boolean trigger(ServerLevel level, LivingEntity entity, long time) {
        var brain = entity.getBrain();
        if (brain.hasMemoryValue(MemoryModuleType.WALK_TARGET)) return false;
        GlobalPos place = brain.getMemory(memory).orElse(null);
        // A place in another dimension is only skipped here, while Minecraft's version forgets the
        // memory; it also handles places too far off or unreachable too long, which this stub
        // ignores.
        if (place == null || !place.dimension().equals(level.dimension())) return false;
        if (entity.blockPosition().closerThan(place.pos(), closeEnoughDist + 0.5)) return false;
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(place.pos(), speedModifier, closeEnoughDist));
        return true;
    }
}
