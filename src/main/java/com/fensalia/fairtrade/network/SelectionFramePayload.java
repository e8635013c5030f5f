/*
 * Server-to-client instruction to draw or clear a selection box between two block positions in a
 * named dimension, tinted with an integer colour. When shown is false, the other fields are still
 * written but describe nothing.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 服务端 → 客户端：显示或隐藏选区框。{@code shown == false} 时隐藏。
 */
public record SelectionFramePayload(
        boolean shown,
        /** 维度 identifier，如 {@code minecraft:overworld}。隐藏时不使用。 */
        Identifier dimension,
        BlockPos from,
        BlockPos to,
        int color) implements CustomPacketPayload {

    public static final Type<SelectionFramePayload> TYPE =
            new Type<>(FairTrade.id("selection_frame"));

    /**
     * Shared hide message with shown false, both positions at zero and colour 0, so senders do not
     * need to build their own.
     */
    public static final SelectionFramePayload HIDDEN =
            new SelectionFramePayload(false, FairTrade.id("none"), BlockPos.ZERO, BlockPos.ZERO, 0);

    /**
     * The colour is sent as a fixed four-byte int, which keeps all 32 bits, while the other
     * payloads in this package send their numbers as variable-length values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectionFramePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SelectionFramePayload::shown,
            Identifier.STREAM_CODEC, SelectionFramePayload::dimension,
            BlockPos.STREAM_CODEC, SelectionFramePayload::from,
            BlockPos.STREAM_CODEC, SelectionFramePayload::to,
            ByteBufCodecs.INT, SelectionFramePayload::color,
            SelectionFramePayload::new);

    @Override
    public Type<SelectionFramePayload> type() {
        return TYPE;
    }
}
