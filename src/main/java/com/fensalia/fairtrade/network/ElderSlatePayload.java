/*
 * Server-to-client data for the elder slate screen: three text components, an exactness flag,
 * lists of needed items, demand entries and penance items, the viewer's own figures in the nested
 * You record, and two counters. The compact constructor trims and copies the three lists before
 * the record is built. This keeps them within the MAX_GOODS cap that the codec applies on the
 * wire. You has its own codec, which is nested as a single field of the outer codec.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.market.MarketView;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * 服务端 → 客户端：长老石板界面的数据。
 *
 * <p>物品与需求列表在构造时截到 {@link #MAX_GOODS} 条。
 */
public record ElderSlatePayload(
        Component where,
        Component elder,
        boolean exact,
        Component keeper,
        List<ItemStack> needs,
        List<MarketView.Hot> demand,
        You you,
        List<ItemStack> penance,
        int scarDays,
        int gifts
) implements CustomPacketPayload {

    public static final Type<ElderSlatePayload> TYPE =
            new Type<>(FairTrade.id("elder_slate"));

    /** 每个列表最多发送的条目数。 */
    public static final int MAX_GOODS = 16;

    /** 查看者本人的进度、信任与相关数据。 */
    public record You(
            String step,
            int progress,
            int trust,
            int nextAt,
            int friends,
            int of,
            int deeds,
            int deedsCap,
            int grievance,
            int threshold,
            boolean remembered
    ) {
        /**
         * Fields are written in declaration order: step as a UTF-8 string, every number as a
         * variable-length int, and remembered as a boolean at the end.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, You> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, You::step,
                ByteBufCodecs.VAR_INT, You::progress,
                ByteBufCodecs.VAR_INT, You::trust,
                ByteBufCodecs.VAR_INT, You::nextAt,
                ByteBufCodecs.VAR_INT, You::friends,
                ByteBufCodecs.VAR_INT, You::of,
                ByteBufCodecs.VAR_INT, You::deeds,
                ByteBufCodecs.VAR_INT, You::deedsCap,
                ByteBufCodecs.VAR_INT, You::grievance,
                ByteBufCodecs.VAR_INT, You::threshold,
                ByteBufCodecs.BOOL, You::remembered,
                You::new);
    }

    /**
     * Ten codec and getter pairs, in the same order as the record components. The item lists use
     * the optional stack codec, so empty stacks can be sent as entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ElderSlatePayload> CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_STREAM_CODEC, ElderSlatePayload::where,
            ComponentSerialization.TRUSTED_STREAM_CODEC, ElderSlatePayload::elder,
            ByteBufCodecs.BOOL, ElderSlatePayload::exact,
            ComponentSerialization.TRUSTED_STREAM_CODEC, ElderSlatePayload::keeper,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(MAX_GOODS)), ElderSlatePayload::needs,
            MarketView.Hot.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_GOODS)), ElderSlatePayload::demand,
            You.CODEC, ElderSlatePayload::you,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(MAX_GOODS)), ElderSlatePayload::penance,
            ByteBufCodecs.VAR_INT, ElderSlatePayload::scarDays,
            ByteBufCodecs.VAR_INT, ElderSlatePayload::gifts,
            ElderSlatePayload::new);

    public ElderSlatePayload {
        // A list of 20 entries keeps only its first 16. List.copyOf then makes an unmodifiable
        // list and throws on null elements, and the same rule applies to demand and penance.
        needs = List.copyOf(needs.size() > MAX_GOODS ? needs.subList(0, MAX_GOODS) : needs);
        demand = List.copyOf(demand.size() > MAX_GOODS ? demand.subList(0, MAX_GOODS) : demand);
        penance = List.copyOf(penance.size() > MAX_GOODS ? penance.subList(0, MAX_GOODS) : penance);
    }

    @Override
    public Type<ElderSlatePayload> type() {
        return TYPE;
    }
}
