package com.fensalia.fairtrade.leisure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

/**
 * A villager's leisure record - {@link #days} completed without an outing, as of the in-game
 * {@link #day}, plus today's outing clock ({@link #awakeTicks}, {@link #wentOut}).
 */
public record LeisureState(int days, long day, int awakeTicks, boolean wentOut) {
    public static final Codec<LeisureState> CODEC = RecordCodecBuilder.create(i -> i.group(
            DataFormat.field(),
            Codec.INT.fieldOf("days").forGetter(LeisureState::days),
            Codec.LONG.fieldOf("day").forGetter(LeisureState::day),
            Codec.INT.optionalFieldOf("awake_ticks", 0).forGetter(LeisureState::awakeTicks),
            Codec.BOOL.optionalFieldOf("went_out", false).forGetter(LeisureState::wentOut)
    ).apply(i, (format, days, day, awakeTicks, wentOut) -> new LeisureState(days, day, awakeTicks, wentOut)));

    /** A new record for the given day: no boredom, no awake time, no outing yet. */
    public static LeisureState fresh(long day) {
        return new LeisureState(0, day, 0, false);
    }
}
