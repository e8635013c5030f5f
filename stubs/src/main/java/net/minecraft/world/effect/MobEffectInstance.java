// Stand-in for Minecraft's MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getAmplifier() { return amplifier; }

    /** One server tick; false once the effect has run out. */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onEffectUpdated) {
        // Only counts down; Minecraft also applies the effect and never ends duration -1.
        if (duration > 0) duration--;
        return duration > 0;
    }
}
