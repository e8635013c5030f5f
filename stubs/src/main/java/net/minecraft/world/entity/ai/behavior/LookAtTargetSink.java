// Stand-in for Minecraft's LookAtTargetSink.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Turns the head toward the look target. */
public class LookAtTargetSink extends OneShot<Mob> {
    @Override
    public boolean trigger(ServerLevel level, Mob mob, long time) {
        mob.getBrain().getMemory(MemoryModuleType.LOOK_TARGET)
                .ifPresent(target -> mob.getLookControl().setLookAt(target.currentPosition()));
        // Always false, so this stub never runs; Minecraft's runs for a while, keeps looking only
        // while the target is visible, and erases LOOK_TARGET on stop.
        return false;
    }
}
