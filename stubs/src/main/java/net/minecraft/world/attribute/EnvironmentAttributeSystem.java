// Stand-in for Minecraft's EnvironmentAttributeSystem.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Looks environment attributes up for one level. */
public class EnvironmentAttributeSystem {
    private final Level level;

    public EnvironmentAttributeSystem(Level level) {
        this.level = level;
    }

    public <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos) {
        return attribute.valueAt(level, pos);
    }
}
