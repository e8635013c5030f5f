// Stand-in for Minecraft's NodeEvaluator.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;

/** Says what positions are to the mob it was prepared for. */
public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    protected boolean canOpenDoors;

    public void prepare(PathfindingContext context, Mob mob) {
        this.currentContext = context;
        this.mob = mob;
    }

    public boolean canOpenDoors() { return canOpenDoors; }
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);
}
