/*
 * Client-to-server request that carries a calendar block position and an absolute day to mark. The
 * codec writes the position first and then the day as a variable-length long, and it decodes them
 * in the same order through the canonical constructor.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 客户端 → 服务端：在日历上标记某一天。
 * calendar 是日历所在的方块座标，day 是绝对日数。
 */
public record CalendarMarkPayload(BlockPos calendar, long day)
        implements CustomPacketPayload {

    public static final Type<CalendarMarkPayload> TYPE =
            new Type<>(FairTrade.id("calendar_mark"));

    /**
     * The field order in this codec is the wire order, so sender and receiver must use this same
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarMarkPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, CalendarMarkPayload::calendar,
                    ByteBufCodecs.VAR_LONG, CalendarMarkPayload::day,
                    CalendarMarkPayload::new);

    @Override
    public Type<CalendarMarkPayload> type() {
        return TYPE;
    }
}
