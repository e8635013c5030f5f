// Stand-in for Minecraft's ParticleOptions.
package net.minecraft.core.particles;

/** What a particle is sent with: its kind and any options. */
public interface ParticleOptions {
}
