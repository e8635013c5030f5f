// Stand-in for Minecraft's PathfindingContext.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The level a path is searched in, and what each block position is to a walker. */
public class PathfindingContext {
    private final Level level;
    private final Mob mob;

    public PathfindingContext(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    public Level level() { return level; }
    public Mob mob() { return mob; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    /** Fences, walls and closed gates block; doors by their state; free space over something solid is walkable. */
    public PathType getPathTypeFromState(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            return state.getValue(DoorBlock.OPEN) ? PathType.DOOR_OPEN : PathType.DOOR_WOOD_CLOSED;
        }
        if (state.getBlock() instanceof FenceGateBlock) {
            return state.getValue(FenceGateBlock.OPEN) ? PathType.OPEN : PathType.FENCE;
        }
        if (state.getBlock() instanceof CrossCollisionBlock || state.getBlock() instanceof WallBlock) return PathType.FENCE;
        if (!state.getCollisionShape(level, pos).isEmpty()) return PathType.BLOCKED;
        BlockPos below = pos.below();
        return level.getBlockState(below).getCollisionShape(level, below).isEmpty() ? PathType.OPEN : PathType.WALKABLE;
    }
}
