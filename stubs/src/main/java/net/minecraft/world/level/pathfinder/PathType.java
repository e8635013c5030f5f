// Stand-in for Minecraft's PathType.
package net.minecraft.world.level.pathfinder;

/** What a block position is to a walking mob; a negative malus means it cannot go there. */
public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    FENCE(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_OPEN(0.0F),
    FIRE_IN_NEIGHBOR(8.0F);

    private final float malus;

    PathType(float malus) { this.malus = malus; }

    public float getMalus() { return malus; }
}
