// Stand-in for Minecraft's PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Walks a mob along a path. A path is a straight line of block steps toward the target at the
 * mob's height, cut short before the first step the node evaluator says the mob cannot pass.
 */
public class PathNavigation {
    private static final int MAX_STEPS = 64;

    protected final Mob mob;
    protected final Level level;
    protected final WalkNodeEvaluator nodeEvaluator = new WalkNodeEvaluator();
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }
    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }

    public Path createPath(Entity entity, int reach) { return createPath(entity.blockPosition(), reach); }

    public Path createPath(BlockPos target, int reach) {
        nodeEvaluator.prepare(new PathfindingContext(mob.level(), mob), mob);
        List<Node> nodes = new ArrayList<>();
        int x = mob.getBlockX(), y = mob.getBlockY(), z = mob.getBlockZ();
        nodes.add(new Node(x, y, z));
        for (int step = 0; step < MAX_STEPS && Math.max(Math.abs(target.getX() - x), Math.abs(target.getZ() - z)) > 0; step++) {
            int nx = x + Integer.signum(target.getX() - x), nz = z + Integer.signum(target.getZ() - z);
            if (!nodeEvaluator.canWalkThrough(nx, y, nz)) break;
            x = nx;
            z = nz;
            nodes.add(new Node(x, y, z));
        }
        Node end = nodes.get(nodes.size() - 1);
        boolean reaches = end.asBlockPos().closerThan(target.atY(y), reach + 0.5) && Math.abs(target.getY() - y) <= reach + 1;
        return new Path(nodes, target, reaches);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }

    public boolean moveTo(Path path, double speed) {
        if (path == null || path.getNodeCount() < 2) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        path.advance();
        return true;
    }

    /** One plain step along the path toward its next node. */
    public void tick() {
        if (isDone()) return;
        Node next = path.getNextNode();
        double tx = next.x + 0.5, tz = next.z + 0.5;
        double dx = tx - mob.getX(), dz = tz - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = Math.max(0.1, 0.3 * speedModifier);
        if (distance <= step) {
            mob.setPos(tx, next.y, tz);
            path.advance();
        } else {
            mob.setPos(mob.getX() + dx / distance * step, next.y, mob.getZ() + dz / distance * step);
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }
}
