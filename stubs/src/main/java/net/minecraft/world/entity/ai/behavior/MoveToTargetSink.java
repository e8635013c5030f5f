// Stand-in for Minecraft's MoveToTargetSink.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Walks toward the walk target: makes a path when the target changes, forgets the target once
 * close enough, and remembers when it cannot be reached.
 */
public class MoveToTargetSink extends OneShot<Mob> {
    @Override
    public boolean trigger(ServerLevel level, Mob mob, long time) {
        var brain = mob.getBrain();
        WalkTarget target = brain.getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
        if (target == null) return false;
        BlockPos goal = target.getTarget().currentBlockPosition();
        if (mob.blockPosition().closerThan(goal, target.getCloseEnoughDist() + 0.5)) {
            arrived(mob);
            return false;
        }
        Path current = mob.getNavigation().getPath();
        if (current != null && !current.isDone() && current.getTarget().equals(goal)) return false;
        Path path = mob.getNavigation().createPath(goal, target.getCloseEnoughDist());
        if (path.getNodeCount() < 2) {
            // No step to take: as close as it gets, or stuck.
            if (path.canReach()) arrived(mob);
            else {
                brain.setMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, time);
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            }
            return false;
        }
        brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        brain.setMemory(MemoryModuleType.PATH, path);
        mob.getNavigation().moveTo(path, target.getSpeedModifier());
        return true;
    }

    private static void arrived(Mob mob) {
        mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        mob.getBrain().eraseMemory(MemoryModuleType.PATH);
        mob.getNavigation().stop();
    }
}
