package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.PriceFloor;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The price breakdowns for a trading screen, one per item, carried
 * {@link PriceFloor#pack packed} so the screen displays the figures as
 * computed instead of deriving them again.
 */
public record PriceBreakdownPayload(int containerId, List<Integer> numbers) implements CustomPacketPayload {

    public static final Type<PriceBreakdownPayload> TYPE = new Type<>(FairTrade.id("price_breakdown"));

    /* Wire ceiling on the packed numbers; longer lists are cut when built. */
    private static final int MAX_NUMBERS = 448;

    /**
     * The same ceiling is used by the codec and by of(), so a payload built through of() always
     * encodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PriceBreakdownPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                    PriceBreakdownPayload::containerId,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_NUMBERS)), PriceBreakdownPayload::numbers,
            PriceBreakdownPayload::new);

    /** Builds the payload from breakdowns, truncated to the wire ceiling. */
    public static PriceBreakdownPayload of(int containerId, List<PriceFloor.Breakdown> breakdowns) {
        List<Integer> numbers = PriceFloor.pack(breakdowns);
        // Truncation cuts the flat list, and can split the last breakdown midway; unpack receives
        // whatever remains.
        return new PriceBreakdownPayload(containerId, numbers.size() > MAX_NUMBERS
                ? numbers.subList(0, MAX_NUMBERS) : numbers);
    }

    /** Back to per-item breakdowns, in the order they were packed. */
    public List<PriceFloor.Breakdown> breakdowns() {
        // The result may hold fewer breakdowns than were packed when the list was truncated in
        // of().
        return PriceFloor.unpack(numbers);
    }

    @Override
    public Type<PriceBreakdownPayload> type() {
        return TYPE;
    }
}
