/*
 * Lets an implementing object receive a nullable supplier of a nullable activity that overrides
 * its schedule.
 */
package com.fensalia.fairtrade.laws;

import java.util.function.Supplier;

import net.minecraft.world.entity.schedule.Activity;

import org.jspecify.annotations.Nullable;

public interface ScheduleOverride {

    void fairtrade$setScheduleOverride(@Nullable Supplier<@Nullable Activity> override);
}
