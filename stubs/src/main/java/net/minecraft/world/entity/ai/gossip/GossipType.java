// Stand-in for Minecraft's GossipType.
package net.minecraft.world.entity.ai.gossip;

/** A kind of gossip, its weight in reputation and the most it can build up to. */
public enum GossipType {
    MAJOR_NEGATIVE("major_negative", -5, 100),
    MINOR_NEGATIVE("minor_negative", -1, 200),
    MINOR_POSITIVE("minor_positive", 1, 200),
    MAJOR_POSITIVE("major_positive", 5, 100),
    TRADING("trading", 1, 25);

    public final String id;
    public final int weight;
    public final int max;

    GossipType(String id, int weight, int max) {
        this.id = id;
        this.weight = weight;
        this.max = max;
    }
}
