package com.fensalia.fairtrade.union;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** A stored trace of a player: their id, name and the day it was recorded. */
public record ChildTrace(UUID player, String name, long day) {

    /**
     * The DataFormat field is read and written but dropped when building the record. A missing
     * name reads as an empty string.
     */
    public static final Codec<ChildTrace> CODEC = RecordCodecBuilder.create(i -> i.group(
            DataFormat.field(),
            UUIDUtil.STRING_CODEC.fieldOf("player").forGetter(ChildTrace::player),
            Codec.STRING.optionalFieldOf("name", "").forGetter(ChildTrace::name),
            Codec.LONG.fieldOf("day").forGetter(ChildTrace::day)
    ).apply(i, (f, p, n, d) -> new ChildTrace(p, n, d)));
}
