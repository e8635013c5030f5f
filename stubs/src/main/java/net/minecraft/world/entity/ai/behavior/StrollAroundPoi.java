// Stand-in for Minecraft's StrollAroundPoi.
package net.minecraft.world.entity.ai.behavior;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

/**
 * Near a remembered place (within {@code maxDistance}), now and then (every 180 ticks) walks to a
 * random spot up to 8 blocks away on the same level.
 */
public class StrollAroundPoi extends OneShot<PathfinderMob> {
    private static final int MIN_TIME_BETWEEN_STROLLS = 180;
    private static final int STROLL_RANGE = 8;
    private final MemoryModuleType<GlobalPos> memory;
    private final float speedModifier;
    private final int maxDistance;
    private long nextOkStartTime;

    private StrollAroundPoi(MemoryModuleType<GlobalPos> memory, float speedModifier, int maxDistance) {
        this.memory = memory;
        this.speedModifier = speedModifier;
        this.maxDistance = maxDistance;
    }

    public static OneShot<PathfinderMob> create(MemoryModuleType<GlobalPos> memory, float speedModifier, int maxDistance) {
        return new StrollAroundPoi(memory, speedModifier, maxDistance);
    }

    @Override
    public boolean trigger(ServerLevel level, PathfinderMob mob, long time) {
        GlobalPos place = mob.getBrain().getMemory(memory).orElse(null);
        if (place == null || !place.dimension().equals(level.dimension())
                || !mob.blockPosition().closerThan(place.pos(), maxDistance)) return false;
        if (time > nextOkStartTime) {
            RandomSource random = mob.getRandom();
            // Any offset at the mob's own height is taken here, even one it cannot stand on;
            // Minecraft picks a land position through LandRandomPos, which may find none and then
            // sets no walk target.
            BlockPos target = mob.blockPosition().offset(random.nextInt(2 * STROLL_RANGE + 1) - STROLL_RANGE, 0,
                    random.nextInt(2 * STROLL_RANGE + 1) - STROLL_RANGE);
            mob.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speedModifier, 1));
            nextOkStartTime = time + MIN_TIME_BETWEEN_STROLLS;
        }
        return true;
    }

    @Override
    public Set<MemoryModuleType<?>> getRequiredMemories() { return Set.of(MemoryModuleType.WALK_TARGET, memory); }
}
