package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.PriceFloor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A villager's quote for an order: the terms, a reason when it declines, and
 * the price breakdown. The quote is available exactly when the reason is empty.
 *
 * The numbers are deposit, remainder, days, then the
 * {@link PriceFloor#pack packed} breakdown.
 */
public record OrderQuotePayload(int containerId, int villager, boolean available, Component reason,
        List<Integer> numbers, Component master, Component goods) implements CustomPacketPayload {

    public static final Type<OrderQuotePayload> TYPE = new Type<>(FairTrade.id("order_quote"));

    /** Head of {@link #numbers}: deposit, remainder, days. */
    private static final int HEAD = 3;

    /**
     * The numbers list is capped at 10, so three head values leave seven ints for the packed
     * breakdown.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderQuotePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                                       OrderQuotePayload::containerId,
            ByteBufCodecs.VAR_INT,                                       OrderQuotePayload::villager,
            ByteBufCodecs.BOOL,                                          OrderQuotePayload::available,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                 OrderQuotePayload::reason,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(10)),         OrderQuotePayload::numbers,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                 OrderQuotePayload::master,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                 OrderQuotePayload::goods,
            OrderQuotePayload::new);

    /** Builds a quote; it is available when {@code reason} has no text. */
    public static OrderQuotePayload of(int containerId, int villager, Component reason,
                                       int deposit, int remainder, int days, PriceFloor.Breakdown breakdown,
                                       Component master, Component goods) {
        List<Integer> numbers = new ArrayList<>(List.of(deposit, remainder, days));
        numbers.addAll(PriceFloor.pack(List.of(breakdown)));
        // Availability is derived from the reason's plain text, so a reason that renders as empty
        // makes the quote available.
        return new OrderQuotePayload(containerId, villager, reason.getString().isEmpty(), reason,
                numbers, master, goods);
    }

    private int number(int index) {
        // Indexes past the end read as 0, so a short list still gives deposit, remainder and days.
        return index < numbers.size() ? numbers.get(index) : 0;
    }

    public int deposit() {
        return number(0);
    }

    public int remainder() {
        return number(1);
    }

    public int days() {
        return number(2);
    }

    /** The breakdown the quote carries; without one, a breakdown of just deposit plus remainder. */
    public PriceFloor.Breakdown breakdown() {
        // Math.min keeps subList in range when fewer than three numbers arrived; the tail is then
        // empty.
        List<PriceFloor.Breakdown> breakdowns = PriceFloor.unpack(numbers.subList(Math.min(HEAD, numbers.size()), numbers.size()));
        // With no packed breakdown, the fallback puts the whole price in the first field, e.g.
        // deposit 4 and remainder 6 give 10 with every other field 0.
        return breakdowns.isEmpty() ? new PriceFloor.Breakdown(deposit() + remainder(), 0, 0, 0, 0, 0, 0)
                : breakdowns.getFirst();
    }

    @Override
    public Type<OrderQuotePayload> type() {
        return TYPE;
    }
}
