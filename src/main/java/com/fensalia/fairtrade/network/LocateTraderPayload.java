/*
 * Client-to-server request to locate one trader, giving the position of the notice board used and
 * the trader's entity id. On the wire this is the board position followed by the id as a var-int,
 * and the network table routes it to MarketBoard.locate.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 客户端发给服务端：请从这块告示板定位这位商人。 */
public record LocateTraderPayload(BlockPos board, int entityId) implements CustomPacketPayload {
    public static final Type<LocateTraderPayload> TYPE = new Type<>(FairTrade.id("locate_trader"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LocateTraderPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, LocateTraderPayload::board,
                    ByteBufCodecs.VAR_INT, LocateTraderPayload::entityId,
                    LocateTraderPayload::new);

    @Override
    public Type<LocateTraderPayload> type() {
        return TYPE;
    }
}
