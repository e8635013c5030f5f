package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.TraderState;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * One row of the board: a trader, where they stand, and their stock at base prices.
 *
 * @param entityId      the villager, for the locate button
 * @param profession    display name of their profession
 * @param customName    their name tag, if any
 * @param villagerLevel the vanilla villager level
 * @param tier          shop tier, or 0 without a shop
 * @param state         {@link TraderState} ordinal, resolved on the server
 * @param pos           where they stand
 * @param icon          their workstation item
 * @param offers        their offers at base prices
 * @param fatigue       {@link FatigueMath.Level} ordinal
 * @param striking      whether they are on strike
 */
public record MarketListing(
        int entityId,
        Component profession,
        Optional<Component> customName,
        int villagerLevel,
        int tier,
        int state,
        BlockPos pos,
        ItemStack icon,
        MerchantOffers offers,
        int fatigue,
        boolean striking) {
    /**
     * The field order here is the wire order. Client and server must agree, so reordering fields
     * breaks the protocol.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketListing> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MarketListing::entityId,
            ComponentSerialization.STREAM_CODEC, MarketListing::profession,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, MarketListing::customName,
            ByteBufCodecs.VAR_INT, MarketListing::villagerLevel,
            ByteBufCodecs.VAR_INT, MarketListing::tier,
            ByteBufCodecs.VAR_INT, MarketListing::state,
            BlockPos.STREAM_CODEC, MarketListing::pos,
            ItemStack.OPTIONAL_STREAM_CODEC, MarketListing::icon,
            MerchantOffers.STREAM_CODEC, MarketListing::offers,
            ByteBufCodecs.VAR_INT, MarketListing::fatigue,
            ByteBufCodecs.BOOL, MarketListing::striking,
            MarketListing::new);

    /** The trader's state decoded from the ordinal; {@link TraderState#NO_SHOP} when out of range. */
    public TraderState traderState() {
        TraderState[] states = TraderState.values();
        // Ordinals travel as plain ints, so a mismatched enum on the client decodes to NO_SHOP
        // rather than throwing.
        return state >= 0 && state < states.length ? states[state] : TraderState.NO_SHOP;
    }

    /** The fatigue level decoded from the ordinal; {@link FatigueMath.Level#RESTED} when out of range. */
    public FatigueMath.Level fatigueLevel() {
        FatigueMath.Level[] levels = FatigueMath.Level.values();
        // An unknown fatigue ordinal shows as RESTED instead of failing.
        return fatigue >= 0 && fatigue < levels.length ? levels[fatigue] : FatigueMath.Level.RESTED;
    }

    /** Whether the trader is at the shop and not striking. */
    public boolean open() {
        // Any state other than AT_SHOP, including an out-of-range value decoded as NO_SHOP, reads
        // as closed.
        return traderState() == TraderState.AT_SHOP && !striking;
    }
}
