// Stand-in for Minecraft's ParticleType.
package net.minecraft.core.particles;

/** A kind of particle, known by its readable name (e.g. "happy_villager"). */
public class ParticleType<T extends ParticleOptions> {
    private final String name;

    protected ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
