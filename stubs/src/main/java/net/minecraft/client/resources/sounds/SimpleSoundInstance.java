// Stand-in for Minecraft's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A sound played once, here only the interface sounds the mod uses. */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Identifier identifier, float volume, float pitch) {
        this.identifier = identifier;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        // Only location, volume and pitch are kept; Minecraft's instance also keeps a source,
        // looping and attenuation.
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
