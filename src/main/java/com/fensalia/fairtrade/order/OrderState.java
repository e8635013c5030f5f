/*
 * Immutable record of one villager order through its life. `taken` starts it with zero progress
 * and readyDay -1. `worked` adds ticks, strain and one counted step. `breakTill` sets when a break
 * ends. `finished` fills progress to duration, records quality, flaws, seed and day, and clears
 * the break. Every transition returns a new record, and CODEC stores it with defaults so absent
 * fields load as an unfinished order.
 */
package com.fensalia.fairtrade.order;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * One order, from the day it was taken to the day it is finished.
 */
public record OrderState(
        int id,
        Optional<UUID> orderer,
        int deposit,
        int remainder,
        int progress,
        int duration,
        int strain,
        /** Work steps counted, for the strained fraction. */
        int seconds,
        int quality,
        List<String> flaws,
        long seed,
        /** The day the order was finished, or -1 while it is unfinished. */
        long readyDay,
        /** The time a break lasts until; zero once finished. */
        long breakUntil
) {
    /**
     * The DataFormat.field() entry is decoded but dropped in apply. Missing fields fall back to
     * defaults: zero strain, steps, quality, seed and break, no flaws, ready_day -1, and an empty
     * orderer.
     */
    public static final Codec<OrderState> CODEC = RecordCodecBuilder.create(i -> i.group(
            DataFormat.field(),
            Codec.INT.fieldOf("id").forGetter(OrderState::id),
            UUIDUtil.CODEC.optionalFieldOf("orderer").forGetter(OrderState::orderer),
            Codec.INT.fieldOf("deposit").forGetter(OrderState::deposit),
            Codec.INT.fieldOf("remainder").forGetter(OrderState::remainder),
            Codec.INT.fieldOf("progress").forGetter(OrderState::progress),
            Codec.INT.fieldOf("duration").forGetter(OrderState::duration),
            Codec.INT.optionalFieldOf("strain", 0).forGetter(OrderState::strain),
            Codec.INT.optionalFieldOf("seconds", 0).forGetter(OrderState::seconds),
            Codec.INT.optionalFieldOf("quality", 0).forGetter(OrderState::quality),
            Codec.STRING.listOf().optionalFieldOf("flaws", List.of()).forGetter(OrderState::flaws),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(OrderState::seed),
            Codec.LONG.optionalFieldOf("ready_day", -1L).forGetter(OrderState::readyDay),
            Codec.LONG.optionalFieldOf("break_until", 0L).forGetter(OrderState::breakUntil)
    ).apply(i, (format, id, orderer, deposit, remainder, progress, duration, strain, seconds, quality, flaws,
            seed, readyDay, breakUntil) -> new OrderState(id, orderer, deposit, remainder, progress, duration,
            strain, seconds, quality, flaws, seed, readyDay, breakUntil)));

    public OrderState {
        // Stores an unmodifiable copy, so later changes to the caller's list don't show.
        // List.copyOf rejects a null list or null entries.
        flaws = List.copyOf(flaws);
    }

    public static OrderState taken(int id, UUID orderer, int deposit, int remainder, int duration) {
        // A new order starts at quality 0 (Good) with seed 0; the real seed comes with `finished`.
        return new OrderState(id, Optional.of(orderer), deposit, remainder, 0, duration,
                0, 0, 0, List.of(), 0, -1, 0);
    }

    public boolean ready() {
        // Any day from 0 upward counts as ready; only a negative day marks it unfinished.
        return readyDay >= 0;
    }

    public int ticksLeft() {
        // Clamped at zero, since `worked` can push progress past duration.
        return Math.max(0, duration - progress);
    }

    public OrderState worked(int ticks, int strainTicks) {
        // Each call counts one step in `seconds`, whatever number of ticks it adds.
        return new OrderState(id, orderer, deposit, remainder, progress + ticks, duration,
                strain + strainTicks, seconds + 1, quality, flaws, seed, readyDay, breakUntil);
    }

    public OrderState breakTill(long until) {
        return new OrderState(id, orderer, deposit, remainder, progress, duration,
                strain, seconds, quality, flaws, seed, readyDay, until);
    }

    public OrderState finished(Quality quality, List<String> flaws, long seed, long day) {
        // Progress snaps to duration even if it fell short or overshot.
        return new OrderState(id, orderer, deposit, remainder, duration, duration,
                strain, seconds, quality.ordinal(), flaws, seed, day, 0);
    }

    public double strained() {
        // Strain over twice the steps, capped at 1. Strain 30 over 20 steps gives 0.75, and 50
        // over 20 gives 1. With no steps it is 0, which avoids a division by zero.
        return seconds == 0 ? 0 : Math.min(1, strain / (2.0 * seconds));
    }

    public Quality qualityOf() {
        Quality[] all = Quality.values();
        // Clamping maps out-of-range stored values to an end: 7 gives MASTERWORK and -2 gives
        // GOOD.
        return all[Math.clamp(quality, 0, all.length - 1)];
    }
}
