/*
 * Declares every custom packet channel in two fixed lists, one per direction. Each entry pairs a
 * payload's type with its stream codec, and client-to-server entries add the server method that
 * receives the sending player and the decoded payload. The shared type parameter ties type, codec
 * and handler to one payload record, so a mismatched codec or handler fails to compile. The codec
 * bound accepts codecs over plain ByteBuf, such as the unit codec for opening config, next to
 * registry-aware ones. Adding a packet means giving its record a TYPE and CODEC and adding one
 * entry to the list for its direction; List.of makes both lists immutable and rejects null
 * entries.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.blueprint.BlueprintBuilder;
import com.fensalia.fairtrade.blueprint.BlueprintManager;
import com.fensalia.fairtrade.blueprint.SharedGhosts;
import com.fensalia.fairtrade.calendar.Calendars;
import com.fensalia.fairtrade.laws.LawActions;
import com.fensalia.fairtrade.market.MarketBoard;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.union.Petitions;
import com.fensalia.fairtrade.union.UnionTablet;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;
import net.minecraft.server.level.ServerPlayer;

/**
 * 所有通道的一张表：哪条包往哪个方向走、用哪套编解码、进哪个处理器，
 * 全列在 {@link #TO_CLIENT} 与 {@link #TO_SERVER} 里，没有反射，没有注解扫描。
 */
public final class FairTradeNetwork {

    /** 服务端发给客户端的每一个通道。 */
    public static final List<ToClient<?>> TO_CLIENT = List.of(
            new ToClient<>(TraderStatusPayload.TYPE, TraderStatusPayload.CODEC),
            new ToClient<>(MarketBoardPayload.TYPE, MarketBoardPayload.CODEC),
            new ToClient<>(LawsScreenPayload.TYPE, LawsScreenPayload.CODEC),
            new ToClient<>(OpenConfigPayload.TYPE, OpenConfigPayload.CODEC),
            new ToClient<>(LedgerBookPayload.TYPE, LedgerBookPayload.CODEC),
            new ToClient<>(BlueprintPlanPayload.TYPE, BlueprintPlanPayload.CODEC),
            new ToClient<>(SharedGhostPayload.TYPE, SharedGhostPayload.CODEC),
            new ToClient<>(PetitionScreenPayload.TYPE, PetitionScreenPayload.CODEC),
            new ToClient<>(PriceBreakdownPayload.TYPE, PriceBreakdownPayload.CODEC),
            new ToClient<>(OrderQuotePayload.TYPE, OrderQuotePayload.CODEC),
            new ToClient<>(OrderFormPayload.TYPE, OrderFormPayload.CODEC),
            new ToClient<>(UnionTabletPayload.TYPE, UnionTabletPayload.CODEC),
            new ToClient<>(UnionJournalPayload.TYPE, UnionJournalPayload.CODEC),
            new ToClient<>(SpeechPayload.TYPE, SpeechPayload.CODEC),
            new ToClient<>(DebugPanelPayload.TYPE, DebugPanelPayload.CODEC),
            new ToClient<>(ElderSlatePayload.TYPE, ElderSlatePayload.CODEC),
            new ToClient<>(CalendarPayload.TYPE, CalendarPayload.CODEC),
            new ToClient<>(SelectionFramePayload.TYPE, SelectionFramePayload.CODEC));

    /** 客户端发给服务端的每一个通道，都由服务端处理。 */
    public static final List<ToServer<?>> TO_SERVER = List.of(
            new ToServer<>(LocateTraderPayload.TYPE, LocateTraderPayload.CODEC, MarketBoard::locate),
            new ToServer<>(SaveLawsPayload.TYPE, SaveLawsPayload.CODEC, LawActions::save),
            new ToServer<>(CouncilPayload.TYPE, CouncilPayload.CODEC, LawActions::council),
            new ToServer<>(BlueprintRequestPayload.TYPE, BlueprintRequestPayload.CODEC, BlueprintManager::sendPlan),
            new ToServer<>(BuildBlueprintPayload.TYPE, BuildBlueprintPayload.CODEC, BlueprintBuilder::build),
            new ToServer<>(GhostDonePayload.TYPE, GhostDonePayload.CODEC, BlueprintBuilder::built),
            new ToServer<>(ShareGhostPayload.TYPE, ShareGhostPayload.CODEC, SharedGhosts::share),
            new ToServer<>(PetitionAnswerPayload.TYPE, PetitionAnswerPayload.CODEC, Petitions::answer),
            new ToServer<>(OrderAnswerPayload.TYPE, OrderAnswerPayload.CODEC, Orders::answer),
            new ToServer<>(OrderReceivePayload.TYPE, OrderReceivePayload.CODEC, Orders::receive),
            new ToServer<>(UnionJournalRequestPayload.TYPE, UnionJournalRequestPayload.CODEC, UnionTablet::sendJournal),
            new ToServer<>(CalendarMarkPayload.TYPE, CalendarMarkPayload.CODEC, Calendars::mark),
            new ToServer<>(ElderAskPayload.TYPE, ElderAskPayload.CODEC, LawActions::elder));

    /**
     * Holds only static tables, so no instance is ever created.
     */
    private FairTradeNetwork() {
    }

    /** 服务端 → 客户端：通道名 + 编解码。 */
    public record ToClient<T extends CustomPacketPayload>(Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
    }

    /** 客户端 → 服务端：通道名 + 编解码 + 服务端处理器（收到发送方玩家与包体）。 */
    public record ToServer<T extends CustomPacketPayload>(
            Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<ServerPlayer, T> handler) {
    }
}
