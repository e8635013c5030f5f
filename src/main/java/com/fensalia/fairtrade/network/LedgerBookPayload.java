/*
 * Server-to-client payload with everything the ledger book displays: profession entries, per-tier
 * prices and experience, village details, blueprint summaries and the key of the page to open.
 * Each list is length-prefixed, integer lists use var-ints, and the page key is a plain string.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.BlueprintSummary;
import com.fensalia.fairtrade.ledger.ProfessionInfo;
import com.fensalia.fairtrade.ledger.VillageInfo;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端发给客户端：账本要显示的全部内容，以及要打开的页。
 */
public record LedgerBookPayload(
        List<ProfessionInfo> professions,
        List<Integer> tierPrices,
        List<Integer> tierXp,
        VillageInfo village,
        List<BlueprintSummary> blueprints,
        String open
) implements CustomPacketPayload {

    public static final Type<LedgerBookPayload> TYPE = new Type<>(FairTrade.id("ledger_book"));

    /**
     * tierPrices and tierXp are encoded independently, so nothing here makes them the same length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LedgerBookPayload> CODEC =
            StreamCodec.composite(
                    ProfessionInfo.STREAM_CODEC.apply(ByteBufCodecs.list()), LedgerBookPayload::professions,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), LedgerBookPayload::tierPrices,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), LedgerBookPayload::tierXp,
                    VillageInfo.STREAM_CODEC, LedgerBookPayload::village,
                    BlueprintSummary.STREAM_CODEC.apply(ByteBufCodecs.list()), LedgerBookPayload::blueprints,
                    ByteBufCodecs.STRING_UTF8, LedgerBookPayload::open,
                    LedgerBookPayload::new);

    /** 村民页的编号约定：{@code villager:<entityId>}。 */
    public static String villagerPage(int entityId) {
        // Builds the page key for a villager's page: entity id 42 yields villager:42, which can be
        // sent as open.
        return "villager:" + entityId;
    }

    @Override
    public Type<LedgerBookPayload> type() {
        return TYPE;
    }
}
