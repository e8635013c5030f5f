// Stand-in for Minecraft's Explosion.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** A blast: where it went off and how far it reaches. */
public interface Explosion {
    Vec3 center();

    float radius();
}
