/*
 * Holds one villager's own work schedule together with the UUID and name of the player who set it,
 * saved and loaded through CODEC.
 */
package com.fensalia.fairtrade.laws;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.WorkSchedule;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Особистий розпорядок одного мешканця і хто його встановив.
 */
public record PersonalSchedule(WorkSchedule schedule, Optional<UUID> setBy, String setByName) {

    /**
     * Schedule fields are inlined from WorkSchedule.MAP_CODEC. set_by may be absent, and
     * set_by_name defaults to an empty string, which rulerName shows as "?".
     */
    public static final Codec<PersonalSchedule> CODEC = RecordCodecBuilder.create(i -> i.group(
                    WorkSchedule.MAP_CODEC.forGetter(PersonalSchedule::schedule),
                    UUIDUtil.CODEC.optionalFieldOf("set_by").forGetter(PersonalSchedule::setBy),
                    Codec.STRING
                            .optionalFieldOf("set_by_name", "")
                            .forGetter(PersonalSchedule::setByName))
            .apply(i, PersonalSchedule::new));
}
