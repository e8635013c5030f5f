// Stand-in for Minecraft's AcquirePoi.
package net.minecraft.world.entity.ai.behavior;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;

/**
 * Takes the nearest free point of interest of an acquirable type within {@link #SCAN_RANGE} blocks
 * that the position test accepts: claims it in the level's POI manager and remembers it (no path
 * check: the stand-in has no terrain to be cut off by). Like the game, it looks every 20 to 40 ticks, and
 * looks for a potential job site only while no job site is held either.
 */
public class AcquirePoi extends OneShot<PathfinderMob> {
    public static final int SCAN_RANGE = 48;
    private final Predicate<Holder<PoiType>> acquirable;
    private final MemoryModuleType<GlobalPos> memory;
    private final boolean onlyIfAdult;
    private final Optional<Byte> entityEvent;
    private final BiPredicate<ServerLevel, BlockPos> validPoi;
    private long nextScheduledStart;

    private AcquirePoi(Predicate<Holder<PoiType>> acquirable, MemoryModuleType<GlobalPos> memory, boolean onlyIfAdult,
            Optional<Byte> entityEvent, BiPredicate<ServerLevel, BlockPos> validPoi) {
        this.acquirable = acquirable;
        this.memory = memory;
        this.onlyIfAdult = onlyIfAdult;
        this.entityEvent = entityEvent;
        this.validPoi = validPoi;
    }

    public static OneShot<PathfinderMob> create(Predicate<Holder<PoiType>> acquirable, MemoryModuleType<GlobalPos> memory,
            boolean onlyIfAdult, Optional<Byte> entityEvent, BiPredicate<ServerLevel, BlockPos> validPoi) {
        return new AcquirePoi(acquirable, memory, onlyIfAdult, entityEvent, validPoi);
    }

    @Override
    public boolean trigger(ServerLevel level, PathfinderMob mob, long time) {
        if (mob.getBrain().hasMemoryValue(memory) || onlyIfAdult && mob.isBaby() || time < nextScheduledStart
                || memory == MemoryModuleType.POTENTIAL_JOB_SITE && mob.getBrain().hasMemoryValue(MemoryModuleType.JOB_SITE)) return false;
        nextScheduledStart = time + 20L + level.getRandom().nextInt(20);
        PoiManager pois = level.getPoiManager();
        BlockPos center = mob.blockPosition();
        List<BlockPos> free = pois.getInRange(acquirable, center, SCAN_RANGE, PoiManager.Occupancy.HAS_SPACE)
                .map(PoiRecord::getPos).sorted(Comparator.comparingDouble(p -> p.distSqr(center))).toList();
        for (BlockPos pos : free) {
            if (!validPoi.test(level, pos)) continue;
            pois.take(acquirable, (type, at) -> at.equals(pos), pos, 1);
            mob.getBrain().setMemory(memory, GlobalPos.of(level.dimension(), pos));
            entityEvent.ifPresent(event -> level.broadcastEntityEvent(mob, event));
            return true;
        }
        return false;
    }

    @Override
    public Set<MemoryModuleType<?>> getRequiredMemories() { return Set.of(memory); }
}
