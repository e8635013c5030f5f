// Stand-in for Minecraft's CollisionContext.
package net.minecraft.world.phys.shapes;

/** Who is colliding; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
