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
    public void stop() { path = null; }

    public Path createPath(Entity entity, int reach) { return createPath(entity.blockPosition(), reach); }

    public Path createPath(BlockPos target, int reach) {
        nodeEvaluator.prepare(new PathfindingContext(mob.level(), mob), mob);
        List<Node> nodes = new ArrayList<>();
        int x = mob.getBlockX(), y = mob.getBlockY(), z = mob.getBlockZ();
        nodes.add(new Node(x, y, z));
        for (int step = 0; step < MAX_STEPS && Math.max(Math.abs(target.getX() - x), Math.abs(target.getZ() - z)) > 0; step++) {
            int sx = Integer.signum(target.getX() - x), sz = Integer.signum(target.getZ() - z);
            // Straight on; else one axis of a diagonal; else a sidestep around what blocks a straight line.
            int[][] tries = sx != 0 && sz != 0 ? new int[][] {{sx, sz}, {sx, 0}, {0, sz}}
                    : new int[][] {{sx, sz}, {sz, sx}, {-sz, -sx}};
            int[] go = null;
            for (int[] t : tries) {
                int tx = x + t[0], tz = z + t[1];
                if (nodes.stream().noneMatch(n -> n.x == tx && n.z == tz) && free(x, y, z, t[0], t[1])) {
                    go = t;
                    break;
                }
            }
            if (go == null) break;
            x += go[0];
            z += go[1];
            nodes.add(new Node(x, y, z));
        }
        Node end = nodes.get(nodes.size() - 1);
        boolean reaches = end.asBlockPos().closerThan(target.atY(y), reach + 0.5) && Math.abs(target.getY() - y) <= reach + 1;
        return new Path(nodes, target, reaches);
    }

    /** A step is free when its block is; a diagonal step also needs both blocks beside it (no cutting corners). */
    private boolean free(int x, int y, int z, int dx, int dz) {
        return nodeEvaluator.canWalkThrough(x + dx, y, z + dz)
                && (dx == 0 || dz == 0 || nodeEvaluator.canWalkThrough(x + dx, y, z) && nodeEvaluator.canWalkThrough(x, y, z + dz));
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
