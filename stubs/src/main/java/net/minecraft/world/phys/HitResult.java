// Stand-in for Minecraft's HitResult.
package net.minecraft.world.phys;

/** Where a look or a shot ended. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() { return location; }

    public abstract Type getType();

    /** What was hit. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
