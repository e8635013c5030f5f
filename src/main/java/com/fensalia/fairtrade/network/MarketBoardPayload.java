/*
 * Server-to-client data for the notice board screen: the board position, a search radius, the list
 * of listings and an optional market view. The optional part is written as a presence flag,
 * followed by the view only when one is present.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.market.MarketListing;
import com.fensalia.fairtrade.market.MarketView;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端发给客户端：告示板界面要画的数据——半径、挂牌列表，以及可选的市场视图。
 */
public record MarketBoardPayload(BlockPos board, int radius, List<MarketListing> listings,
                                 Optional<MarketView> market) implements CustomPacketPayload {

    public static final Type<MarketBoardPayload> TYPE = new Type<>(FairTrade.id("market_board"));

    /**
     * Listings use a length-prefixed list codec. The radius is a var-int, so any value below 128
     * takes a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketBoardPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MarketBoardPayload::board,
                    ByteBufCodecs.VAR_INT, MarketBoardPayload::radius,
                    MarketListing.STREAM_CODEC.apply(ByteBufCodecs.list()), MarketBoardPayload::listings,
                    ByteBufCodecs.optional(MarketView.STREAM_CODEC), MarketBoardPayload::market,
                    MarketBoardPayload::new);

    @Override
    public Type<MarketBoardPayload> type() {
        return TYPE;
    }
}
