// Stand-in for Minecraft's GossipType.
package net.minecraft.world.entity.ai.gossip;

/** A kind of gossip, its weight in reputation and the most it can build up to. */
public enum GossipType {
    MINOR_POSITIVE(1, 200),
    MAJOR_POSITIVE(5, 100);

    public final int weight;
    public final int max;

    GossipType(int weight, int max) {
        this.weight = weight;
        this.max = max;
    }
}
