// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /**
     * Direct holders here, not registry references.
     */
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = Holder.direct(new MobEffect());

    private MobEffects() {}
}
