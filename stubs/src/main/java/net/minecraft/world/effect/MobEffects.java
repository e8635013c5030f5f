// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> GLOWING = effect(MobEffectCategory.NEUTRAL, 0x94A061);
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = effect(MobEffectCategory.BENEFICIAL, 0x44FF44);

    private MobEffects() {}

    private static Holder<MobEffect> effect(MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color));
    }
}
