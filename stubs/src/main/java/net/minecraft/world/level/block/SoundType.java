// Stand-in for Minecraft's SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes when broken, stepped on, placed and hit. */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType CROP = of("crop");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType CANDLE = of("candle");
    public static final SoundType ANVIL = of("anvil");
    public static final SoundType BAMBOO_WOOD = of("bamboo_wood");
    public static final SoundType CHERRY_WOOD = of("cherry_wood");
    public static final SoundType NETHER_WOOD = of("nether_wood");

    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    /**
     * This stub drops the break, step and fall sounds, which Minecraft keeps and exposes through
     * getters.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
            SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    /**
     * Each preset here has volume and pitch 1.0; Minecraft's ANVIL, for one, uses volume 0.3.
     */
    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, sound(name, "break"), sound(name, "step"), sound(name, "place"), sound(name, "hit"), sound(name, "fall"));
    }

    private static SoundEvent sound(String name, String action) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + action));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getPlaceSound() { return placeSound; }

    public SoundEvent getHitSound() { return hitSound; }
}
