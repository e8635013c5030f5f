// Stand-in for Minecraft's WalkNodeEvaluator.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/** Node evaluation for mobs that walk. */
public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        return context.getPathTypeFromState(x, y, z);
    }

    /** The type of the feet position, made worse by anything blocking the rest of the mob's height. */
    public PathType getPathTypeWithinMobBB(PathfindingContext context, int x, int y, int z) {
        PathType feet = getPathType(context, x, y, z);
        int height = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        for (int dy = 1; dy < height; dy++) {
            PathType above = context.getPathTypeFromState(x, y + dy, z);
            if (above == PathType.BLOCKED || above == PathType.FENCE) return above;
        }
        return feet;
    }

    /** Whether the prepared mob may take a step into this position. */
    public boolean canWalkThrough(int x, int y, int z) {
        PathType type = getPathTypeWithinMobBB(currentContext, x, y, z);
        if (type == PathType.DOOR_WOOD_CLOSED && canOpenDoors) return true;
        return mob.getPathfindingMalus(type) >= 0.0F;
    }

    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        return getPathTypeStatic(new PathfindingContext(mob.level(), mob), pos);
    }

    public static PathType getPathTypeStatic(PathfindingContext context, BlockPos pos) {
        return context.getPathTypeFromState(pos.getX(), pos.getY(), pos.getZ());
    }
}
