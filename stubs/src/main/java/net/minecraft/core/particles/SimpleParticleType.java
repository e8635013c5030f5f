// Stand-in for Minecraft's SimpleParticleType.
package net.minecraft.core.particles;

/** A particle with no options: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(String name) {
        super(name);
    }
}
