/*
 * Carries a bell position, an entity id, a work schedule and a reset flag in one payload, encoded
 * in that fixed order.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.WorkSchedule;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Saves a village's laws: the bell, an entity id, the work schedule and a
 * reset flag.
 */
public record SaveLawsPayload(BlockPos bell, int entityId, WorkSchedule schedule,
        boolean reset) implements CustomPacketPayload {
    public static final Type<SaveLawsPayload> TYPE = new Type<>(FairTrade.id("save_laws"));
    /**
     * The schedule goes through LawsScreenPayload.SCHEDULE_CODEC, so it has the same byte layout
     * as the laws screen payload, and a change to that codec changes both payloads.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveLawsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,    SaveLawsPayload::bell,
            ByteBufCodecs.VAR_INT,    SaveLawsPayload::entityId,
            LawsScreenPayload.SCHEDULE_CODEC, SaveLawsPayload::schedule,
            ByteBufCodecs.BOOL,       SaveLawsPayload::reset,
            SaveLawsPayload::new);

    @Override
    public Type<SaveLawsPayload> type() {
        return TYPE;
    }
}
