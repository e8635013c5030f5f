/*
 * Lets an installed supplier replace the activity that the brain's schedule step reads from the
 * environment attribute system. The supplier is stored per brain through ScheduleOverride and
 * asked again at every read, so its answer can change from one evaluation to the next.
 */
package com.fensalia.fairtrade.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.fensalia.fairtrade.laws.ScheduleOverride;

import java.util.function.Supplier;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.schedule.Activity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies the village's laws by overriding the schedule activity right after it is resolved.
 */
@Mixin(Brain.class)
public abstract class BrainMixin implements ScheduleOverride {

    /**
     * Null until a setter call installs one, and brains that never get one keep vanilla's
     * scheduled activity.
     */
    @Unique
    private @Nullable Supplier<@Nullable Activity> fairtrade$scheduleOverride;

    @Override
    public void fairtrade$setScheduleOverride(@Nullable Supplier<@Nullable Activity> override) {
        this.fairtrade$scheduleOverride = override;
    }

    @ModifyExpressionValue(
            method = "updateActivityFromSchedule",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/attribute/EnvironmentAttributeSystem;getValue(Lnet/minecraft/world/attribute/EnvironmentAttribute;Lnet/minecraft/world/phys/Vec3;)Ljava/lang/Object;"))
    private Object fairtrade$applyLaws(Object scheduled) {
        Supplier<@Nullable Activity> override = this.fairtrade$scheduleOverride;
        if (override != null) {
            // Called fresh on each schedule read rather than cached, so it reflects the current
            // state.
            Activity overridden = override.get();
            // A null answer means no override this time, and the scheduled activity passes through
            // unchanged.
            if (overridden != null) {
                return overridden;
            }
        }
        return scheduled;
    }
}
