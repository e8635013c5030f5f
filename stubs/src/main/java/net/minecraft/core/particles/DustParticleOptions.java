// Stand-in for Minecraft's DustParticleOptions.
package net.minecraft.core.particles;

/** Coloured dust: an RGB colour and a scale. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public String toString() {
        return String.format("dust #%06X x%s", color & 0xFFFFFF, scale);
    }
}
