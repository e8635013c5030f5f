// Stand-in for Minecraft's Path.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

/** Nodes to walk through in order, and how far along the walker is. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    /**
     * Gives null once done, whereas Minecraft's getNextNode indexes the list directly and throws
     * there.
     */
    public Node getNextNode() { return isDone() ? null : nodes.get(nextNodeIndex); }
    public Node getPreviousNode() { return nextNodeIndex > 0 && nextNodeIndex <= nodes.size() ? nodes.get(nextNodeIndex - 1) : null; }
    public int getNodeCount() { return nodes.size(); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }
}
