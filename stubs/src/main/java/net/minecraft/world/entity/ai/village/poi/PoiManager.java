// Stand-in for Minecraft's PoiManager.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;

/** A level's points of interest by position, with their claims. */
public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), new PoiRecord(pos, type)); }

    public void remove(BlockPos pos) { records.remove(pos); }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(records.get(pos)).map(PoiRecord::getPoiType);
    }

    public boolean exists(BlockPos pos, Predicate<Holder<PoiType>> type) {
        return getType(pos).filter(type).isPresent();
    }

    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return records.values().stream()
                .filter(r -> r.getPos().distSqr(center) <= max && type.test(r.getPoiType()) && occupancy.test.test(r));
    }

    public Stream<PoiRecord> getInChunk(Predicate<Holder<PoiType>> type, ChunkPos chunk, Occupancy occupancy) {
        return records.values().stream()
                .filter(r -> ChunkPos.containing(r.getPos()).equals(chunk) && type.test(r.getPoiType()) && occupancy.test.test(r));
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).map(PoiRecord::getPos)
                .min(Comparator.comparingDouble(p -> p.distSqr(center)));
    }

    /** Claims the closest free point of the type that the position test accepts. */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> test, BlockPos center, int radius) {
        Optional<PoiRecord> found = getInRange(type, center, radius, Occupancy.HAS_SPACE)
                .filter(r -> test.test(r.getPoiType(), r.getPos()))
                .min(Comparator.comparingDouble(r -> r.getPos().distSqr(center)));
        found.ifPresent(PoiRecord::acquireTicket);
        return found.map(PoiRecord::getPos);
    }

    /**
     * Unknown positions give false here; Minecraft throws IllegalStateException when releasing
     * where no point was registered.
     */
    public boolean release(BlockPos pos) {
        PoiRecord record = records.get(pos);
        return record != null && record.releaseTicket();
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(r -> true);

        private final Predicate<PoiRecord> test;

        Occupancy(Predicate<PoiRecord> test) { this.test = test; }
    }
}
