package com.fensalia.fairtrade.ai;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Finds a spot beside a working villager's job site where it stands to tend the counter, and
 * keeps strolling behaviors from pulling the villager away while such a spot exists.
 *
 * A spot is skipped for a while after the walk target could not be reached, and each
 * villager's result is cached for {@code RECHECK_TICKS}.
 */
public final class Counter {
    /**
     * Longest free run measured behind or in front of a spot; a run this long behind counts as no
     * back wall.
     */
    private static final int MAX_RUN = 6;
    /**
     * Cached spots are reused for 100 game ticks, so block changes near a job site show up within
     * that time.
     */
    private static final long RECHECK_TICKS = 100;
    /**
     * After the walk target became unreachable, counter spots are ignored for 200 ticks of the
     * day-time clock passed in.
     */
    private static final long UNREACHABLE_BACKOFF = 200;

    private static final Attachment<Cached> CACHE = Platform.INSTANCE.attachment(
            FairTrade.id("counter_spot"), null);

    /**
     * anchor is the job site the spot was found for; a changed job site invalidates the entry
     * before until passes.
     */
    private record Cached(BlockPos anchor, Optional<BlockPos> spot, long until) {}

    private Counter() {}

    public static void init() {}

    /** The counter spot for this villager's job site, or empty when there is none or it cannot be used. */
    public static Optional<BlockPos> spotOf(Villager villager, ServerLevel level, long dayTime) {
        FairTradeConfig config = ConfigManager.get();
        if (!config.enabled || !config.features.stayAtShop || !config.stayAtShop.behindCounter) {
            return Optional.empty();
        }
        if (config.stayAtShop.ignoredProfessions.contains(
                ShopRuleManager.professionId(villager.getVillagerData().profession()).toString())) {
            return Optional.empty();
        }
        Optional<GlobalPos> home = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        if (home.isEmpty() || !home.get().dimension().equals(level.dimension())) {
            return Optional.empty();
        }

        Optional<Long> noPath = villager.getBrain().getMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        if (noPath.isPresent() && dayTime - noPath.get() < UNREACHABLE_BACKOFF) {
            return Optional.empty();
        }

        BlockPos anchor = home.get().pos();
        long gameTime = level.getGameTime();
        Cached cached = CACHE.get(villager);
        // Cache expiry uses level game time, while the unreachable backoff above uses the dayTime
        // argument.
        if (cached != null && cached.anchor().equals(anchor) && gameTime < cached.until()) {
            return cached.spot();
        }
        Optional<BlockPos> spot = find(level, anchor);
        CACHE.set(villager, new Cached(anchor, spot, gameTime + RECHECK_TICKS));
        return spot;
    }

    public static Optional<BlockPos> find(ServerLevel level, BlockPos anchor) {
        // Spots one block lower than the job site are tried before spots level with it.
        Optional<BlockPos> above = find(level, anchor, -1);
        if (above.isPresent()) return above;
        return find(level, anchor, 0);
    }

    private static Optional<BlockPos> find(ServerLevel level, BlockPos anchor, int above) {
        BlockPos best = null;
        // Starting at MAX_RUN means only spots with a back run shorter than MAX_RUN can win.
        int bestBack = MAX_RUN;
        int bestFront = -1;
        // The four horizontal sides are checked in a fixed order, so on equal back and front the
        // first such side keeps the spot.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos spot = anchor.relative(side).above(above);
            if (!standable(level, spot)) continue;
            // Free cells behind the spot; an open run of MAX_RUN or more means no back wall.
            int back = freeRun(level, spot, side);
            if (back >= MAX_RUN) continue;
            // Free cells on the other side of the job site, where customers stand.
            int front = freeRun(level, anchor.atY(spot.getY()), side.getOpposite());
            // Prefer the shortest run behind; ties go to the most room in front.
            if (back < bestBack || back == bestBack && front > bestFront) {
                best = spot;
                bestBack = back;
                bestFront = front;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Whether the villager stands on the spot. */
    public static boolean isAt(Villager villager, BlockPos spot) {
        // Within 0.5 blocks horizontally of the cell centre (0.25 is 0.5 squared) and within one
        // block vertically.
        double dx = villager.getX() - (spot.getX() + 0.5);
        double dz = villager.getZ() - (spot.getZ() + 0.5);
        return dx * dx + dz * dz < 0.25 && Math.abs(villager.getY() - spot.getY()) < 1.0;
    }

    /**
     * Wraps a strolling task so that it does not trigger while the villager has a counter spot.
     * Required memories come from the wrapped task.
     */
    public static OneShot<PathfinderMob> unlessBehind(OneShot<PathfinderMob> stroll) {
        return new OneShot<>() {
            @Override
            public boolean trigger(ServerLevel level, PathfinderMob body, long dayTime) {
                // A villager with a counter spot never strolls; otherwise the wrapped task
                // decides.
                return !hasSpot(body, level, dayTime) && stroll.trigger(level, body, dayTime);
            }

            @Override
            public Set<MemoryModuleType<?>> getRequiredMemories() {
                return stroll.getRequiredMemories();
            }

            @Override
            public String debugString() {
                return "UnlessBehindCounter(" + stroll.debugString() + ")";
            }
        };
    }

    /**
     * Wraps a strolling behavior so that it does not start while the villager has a counter spot.
     * Status, required memories, ticking and stopping are delegated to the wrapped behavior.
     */
    public static BehaviorControl<PathfinderMob> unlessBehind(BehaviorControl<PathfinderMob> stroll) {
        return new BehaviorControl<>() {
            @Override
            public Behavior.Status getStatus() {
                return stroll.getStatus();
            }

            @Override
            public Set<MemoryModuleType<?>> getRequiredMemories() {
                return stroll.getRequiredMemories();
            }

            @Override
            public boolean tryStart(ServerLevel level, PathfinderMob body, long dayTime) {
                // Only starting is blocked; a stroll already running keeps ticking until it stops
                // by itself.
                return !hasSpot(body, level, dayTime) && stroll.tryStart(level, body, dayTime);
            }

            @Override
            public void tickOrStop(ServerLevel level, PathfinderMob body, long dayTime) {
                stroll.tickOrStop(level, body, dayTime);
            }

            @Override
            public void doStop(ServerLevel level, PathfinderMob body, long dayTime) {
                stroll.doStop(level, body, dayTime);
            }

            @Override
            public String debugString() {
                return "UnlessBehindCounter(" + stroll.debugString() + ")";
            }
        };
    }

    /** Whether the body is a villager that currently has a counter spot. */
    private static boolean hasSpot(PathfinderMob body, ServerLevel level, long dayTime) {
        // Non-villager bodies never count as having a spot, so wrapped tasks act unchanged for
        // them.
        return body instanceof Villager villager && spotOf(villager, level, dayTime).isPresent();
    }

    /**
     * Number of consecutive walkable cells, up to {@code MAX_RUN}, starting one step from the
     * given position in the given direction: each cell low with empty space above it.
     */
    private static int freeRun(ServerLevel level, BlockPos spot, Direction back) {
        for (int step = 1; step <= MAX_RUN; step++) {
            BlockPos cell = spot.relative(back, step);
            if (!low(level, cell) || !empty(level, cell.above())) {
                // Returns the count of free cells before the first blocked one, 0 when the first
                // step is blocked.
                return step - 1;
            }
        }
        return MAX_RUN;
    }

    /** A low cell with empty space above it and solid ground below it. */
    private static boolean standable(ServerLevel level, BlockPos pos) {
        return low(level, pos) && empty(level, pos.above()) && !empty(level, pos.below());
    }

    /** Whether the block at the position has no collision shape. */
    private static boolean empty(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** No collision, or a collision shape at most 0.2 blocks high. */
    private static boolean low(ServerLevel level, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        // Collision up to 0.2 blocks high, like a carpet, still counts as walkable floor.
        return shape.isEmpty() || shape.max(Direction.Axis.Y) <= 0.2;
    }
}
