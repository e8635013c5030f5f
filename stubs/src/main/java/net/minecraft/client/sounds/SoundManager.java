// Stand-in for Minecraft's SoundManager.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: the stand-in prints what the player hears. */
public class SoundManager {
    public void play(SoundInstance sound) {
        System.out.println("[sound] " + sound.getIdentifier() + " volume " + sound.getVolume() + " pitch " + sound.getPitch());
    }
}
