// Stand-in for Minecraft's EnvironmentAttribute.
package net.minecraft.world.attribute;

import java.util.function.BiFunction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A value the environment gives at a place and time (e.g. which activity villagers follow). */
public final class EnvironmentAttribute<V> {
    private final String name;
    private final BiFunction<Level, Vec3, V> source;

    EnvironmentAttribute(String name, BiFunction<Level, Vec3, V> source) {
        this.name = name;
        this.source = source;
    }

    V valueAt(Level level, Vec3 pos) { return source.apply(level, pos); }

    @Override
    public String toString() { return name; }
}
