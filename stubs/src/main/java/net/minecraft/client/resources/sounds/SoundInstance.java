// Stand-in for Minecraft's SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to be played. */
public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    float getPitch();
}
