package com.fensalia.fairtrade.trader;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;

/**
 * Decides whether a villager or the wandering trader is boxed in enough that trading with
 * it raises prices.
 *
 * <p>We flood-fill the walkable region with the mob's own pathfinding rules and stop as soon as
 * we know the area is big enough.
 */
public final class ConfinementCheck {

    /** level changes tried per direction: flat first, then one up, then one down. */
    private static final int[] STEPS = {0, 1, -1};

    /** how far from the block's centre the body reaches, so we test its clearance, not a point's. */
    private static final double HALF_WIDTH = 0.29;

    /** the body box starts this far above the block's floor. */
    private static final double FEET_CLEARANCE = 0.55;

    private ConfinementCheck() {
    }

    /**
     * @param minFree  free blocks required before he counts as roomy
     * @param maxNodes stop after examining this many blocks, so a mob in open country can't be
     *                 flood-filled across the whole plain on every trade
     */
    public static boolean isConfined(Mob trader, int minFree, int maxNodes) {
        // Because the fill stops at minFree, the count never exceeds minFree, so this compares a
        // capped number.
        return countStandableCells(trader, minFree, maxNodes) < minFree;
    }

    /** flood-fill the walkable region and report how many standable blocks are reachable. */
    public static int countStandableCells(Mob trader, int minFree, int maxNodes) {
        return standableCells(trader, minFree, maxNodes).size();
    }

    /**
     * The walkable region around the trader. Stops flood-filling as soon as it knows the area is
     * roomy, exactly like {@link #countStandableCells}.
     */
    public static LongSet standableCells(Mob trader, int minFree, int maxNodes) {
        PathfindingContext context = new PathfindingContext(trader.level(), trader);
        boolean canOpenDoors = trader.getNavigation().getNodeEvaluator().canOpenDoors();

        BlockPos start = trader.blockPosition();
        LongSet visited = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start.asLong());
        queue.add(start);

        // The start block counts as standable without being tested, so a mob always counts at
        // least one free block.
        int standable = 1;
        int nodes = 0;
        // Either limit ends the fill early; a fill cut off by maxNodes can report a roomy trader
        // as confined.
        while (!queue.isEmpty() && standable < minFree && nodes < maxNodes) {
            BlockPos current = queue.poll();

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // the first level that is already reached or walkable settles this direction
                for (int step : STEPS) {
                    BlockPos next = current.offset(direction.getStepX(), step, direction.getStepZ());
                    // A level already visited settles the direction without counting a node, so
                    // higher or lower levels are skipped.
                    if (visited.contains(next.asLong())) {
                        break;
                    }
                    // Counted before the test, so every examined candidate, walkable or not, uses
                    // up the maxNodes budget.
                    nodes++;

                    if (isStandable(context, trader, next, canOpenDoors)
                            && canMove(trader, current, direction, step)) {
                        visited.add(next.asLong());
                        queue.add(next);
                        standable++;
                        break;
                    }
                }
            }
        }
        // The visited set holds only standable blocks, because candidates are added only after
        // passing both tests.
        return visited;
    }

    /** a level step needs headroom to jump from and landing clearance to land in. */
    private static boolean canMove(Mob trader, BlockPos current, Direction direction, int step) {
        // Stepping up needs the mob to fit one block above where it stands now.
        if (step > 0) {
            return fits(trader, current.above());
        }
        // Stepping down needs the body to fit at the target column on the current level before
        // dropping.
        return step == 0 || fits(trader, current.relative(direction));
    }

    /** Whether the mob's body fits in the block without colliding. */
    public static boolean fits(Mob trader, BlockPos pos) {
        AABB box = body(trader, pos);
        return trader.level().noCollision(trader, box);
    }

    /** the body box for the block at {@code pos}. */
    static AABB body(Mob trader, BlockPos pos) {
        // Short mobs are still tested as at least one block tall; the 0.01 keeps a box flush with
        // the ceiling from touching it.
        double height = Math.max(1.0, trader.getBbHeight() - 0.01);
        return new AABB(
                pos.getX() + 0.5 - HALF_WIDTH, pos.getY() + FEET_CLEARANCE, pos.getZ() + 0.5 - HALF_WIDTH,
                pos.getX() + 0.5 + HALF_WIDTH, pos.getY() + height, pos.getZ() + 0.5 + HALF_WIDTH);
    }

    /** Whether the trader could stand in this block, judged with the trader's own pathing rules. */
    public static boolean isStandable(Mob trader, BlockPos pos) {
        PathfindingContext context = new PathfindingContext(trader.level(), trader);
        return isStandable(context, trader, pos,
                trader.getNavigation().getNodeEvaluator().canOpenDoors());
    }

    private static boolean isStandable(PathfindingContext context, Mob trader, BlockPos pos, boolean canOpenDoors) {
        PathType feet = WalkNodeEvaluator.getPathTypeStatic(context, pos.mutable());
        // OPEN means there is no floor to stand on, so it is rejected before the body is tested.
        if (feet == PathType.OPEN || !isPassable(trader, feet, canOpenDoors)) {
            return false;
        }
        // a villager is two blocks tall, so the head matters as much as the feet
        PathType head = context.getPathTypeFromState(pos.getX(), pos.getY() + 1, pos.getZ());
        if (!isPassable(trader, head, canOpenDoors)) {
            return false;
        }
        // a door block counts as standable even though the body box would collide with it
        if (isDoor(feet) || isDoor(head)) {
            return true;
        }
        return fits(trader, pos);
    }

    private static boolean isDoor(PathType pathType) {
        // Closed iron doors are not listed, so they are judged only by the malus and the body fit.
        return pathType == PathType.DOOR_WOOD_CLOSED || pathType == PathType.DOOR_OPEN;
    }

    private static boolean isPassable(Mob trader, PathType pathType, boolean canOpenDoors) {
        if (pathType == PathType.DOOR_WOOD_CLOSED) {
            return canOpenDoors;
        }
        // a negative malus means the mob will not path through it
        return trader.getPathfindingMalus(pathType) >= 0.0F;
    }
}
