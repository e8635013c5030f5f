package com.fensalia.fairtrade.blueprint;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/**
 * Where and how a blueprint lies: the turned footprint starts at the origin
 * corner; clockwise 90 maps (x, y, z) onto (depth-1-z, y, x).
 */
public record BlueprintPlacement(BlockPos origin, Rotation rotation, int width, int depth) {

    public static BlueprintPlacement of(BlockPos origin, Rotation rotation, BlueprintShape shape) {
        // Width and depth are the unturned file sizes, and origin is made immutable so a mutable
        // position passed in can't move the placement later.
        return new BlueprintPlacement(origin.immutable(), rotation, shape.width(), shape.depth());
    }

    /** The world position of a cell in the file's own coordinates. */
    public BlockPos world(int x, int y, int z) {
        return switch (rotation) {
            case NONE -> origin.offset(x, y, z);
            // For example, with depth 4 the cell (0,0,0) lands at origin + (3,0,0) and (0,0,3)
            // lands at the origin.
            case CLOCKWISE_90 -> origin.offset(depth - 1 - z, y, x);
            case CLOCKWISE_180 -> origin.offset(width - 1 - x, y, depth - 1 - z);
            case COUNTERCLOCKWISE_90 -> origin.offset(z, y, width - 1 - x);
        };
    }

    private boolean sideways() {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
    }

    /** East-west extent after turning. */
    public int turnedWidth() {
        // A quarter turn swaps the extents, e.g. a 5-wide, 3-deep shape covers 3 east-west after
        // turning.
        return sideways() ? depth : width;
    }

    /** North-south extent after turning. */
    public int turnedDepth() {
        return sideways() ? width : depth;
    }
}
