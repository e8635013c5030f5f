// Stand-in for Fabric API's ServerLivingEntityEvents.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> {
        for (AfterDeath listener : listeners) listener.afterDeath(entity, source);
    });
    public static final Event<MobConversion> MOB_CONVERSION = new Event<>(listeners -> (previous, converted, params) -> {
        for (MobConversion listener : listeners) listener.onConversion(previous, converted, params);
    });

    private ServerLivingEntityEvents() {}

    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }

    public interface MobConversion {
        /** {@code params}: the conversion's settings, not modelled by the stand-in (always null). */
        void onConversion(Mob previous, Mob converted, Object params);
    }
}
