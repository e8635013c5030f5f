// Stand-in for Minecraft's Node.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** One block step of a path. */
public class Node {
    public final int x, y, z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    @Override
    public String toString() { return "Node{" + x + ", " + y + ", " + z + "}"; }
}
