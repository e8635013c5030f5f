package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.PriceFloor;
import com.fensalia.fairtrade.order.OrderForm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/**
 * An order form as shown on screen: the villager, the form id, the master and
 * the goods, the form's numbers, and two signatures (the order's and the
 * receipt's).
 *
 * {@link #of} builds a form from its stage, mode and terms; {@link #draft}
 * turns an {@link OrderQuotePayload} into an unsigned draft. One codec carries
 * both.
 *
 * Signatures travel as coded int lists, with the same codec as
 * {@link PetitionAnswerPayload}. A price breakdown may follow the head of
 * {@code numbers}, packed.
 */
public record OrderFormPayload(int villager, int id, Component master, Component goods,
        List<Integer> numbers, List<Integer> signature, List<Integer> received) implements CustomPacketPayload {

    public static final Type<OrderFormPayload> TYPE = new Type<>(FairTrade.id("order_form"));

    /** Head of {@link #numbers}: stage ordinal, mode ordinal, deposit, remainder, days total, days left. */
    private static final int HEAD = 6;

    /**
     * The numbers list is capped at 13 on the wire, so the six head values leave room for at most
     * seven packed breakdown ints; a longer list fails to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderFormPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                        OrderFormPayload::villager,
            ByteBufCodecs.VAR_INT,                        OrderFormPayload::id,
            ComponentSerialization.TRUSTED_STREAM_CODEC,  OrderFormPayload::master,
            ComponentSerialization.TRUSTED_STREAM_CODEC,  OrderFormPayload::goods,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(13)), OrderFormPayload::numbers,
            Signature.CODEC,                               OrderFormPayload::signature,
            Signature.CODEC,                               OrderFormPayload::received,
            OrderFormPayload::new);

    /** A form with its stage, mode, terms and both signatures; no breakdown. */
    public static OrderFormPayload of(int villager, int id, Component master, Component goods,
                                      OrderForm.Stage stage, OrderForm.Mode mode, int deposit, int remainder,
                                      int days, int daysLeft,
                                      List<Integer> signature, List<Integer> received) {
        return new OrderFormPayload(villager, id, master, goods,
                List.of(stage.ordinal(), mode.ordinal(), deposit, remainder, days, daysLeft),
                signature, received);
    }

    /** A quote as a draft: no signatures yet, the full term still left, the quote's breakdown appended. */
    public static OrderFormPayload draft(OrderQuotePayload quote) {
        // Days left starts equal to days, so a draft shows the full term still ahead.
        List<Integer> numbers = new ArrayList<>(List.of(OrderForm.Stage.DRAFT.ordinal(),
                OrderForm.Mode.SIGN_ORDER.ordinal(),
                quote.deposit(), quote.remainder(), quote.days(), quote.days()));
        // The breakdown is appended after the six head values, which is where breakdown() looks
        // for it.
        numbers.addAll(PriceFloor.pack(List.of(quote.breakdown())));
        // Id 0 and empty signatures mark the form as not yet issued or signed.
        return new OrderFormPayload(quote.villager(), 0, quote.master(), quote.goods(), numbers, List.of(), List.of());
    }

    /**
     * A short numbers list reads as 0 past its end, so a form sent with fewer than six head values
     * still decodes.
     */
    private int number(int index) {
        return index < numbers.size() ? numbers.get(index) : 0;
    }

    /** Stage and mode travel as ordinals; an unknown one reads as GONE and READ. */
    public OrderForm.Stage stage() {
        OrderForm.Stage[] stages = OrderForm.Stage.values();
        int stage = number(0);
        // An out-of-range ordinal, including a negative one from a VarInt, falls back to GONE
        // instead of throwing.
        return stage >= 0 && stage < stages.length ? stages[stage] : OrderForm.Stage.GONE;
    }

    public OrderForm.Mode mode() {
        OrderForm.Mode[] modes = OrderForm.Mode.values();
        int mode = number(1);
        // Same guard as stage(): an unknown mode ordinal reads as READ.
        return mode >= 0 && mode < modes.length ? modes[mode] : OrderForm.Mode.READ;
    }

    public int deposit() {
        return number(2);
    }

    public int remainder() {
        return number(3);
    }

    public int days() {
        return number(4);
    }

    public int daysLeft() {
        return number(5);
    }

    /** The packed breakdown after the head, or null when none was sent. */
    public PriceFloor.@Nullable Breakdown breakdown() {
        // Six or fewer numbers means only the head was sent, as from of(), so there is no
        // breakdown.
        if (numbers.size() <= HEAD) {
            return null;
        }
        List<PriceFloor.Breakdown> breakdowns = PriceFloor.unpack(numbers.subList(HEAD, numbers.size()));
        // Only the first unpacked breakdown is used; anything packed after it is ignored.
        return breakdowns.isEmpty() ? null : breakdowns.getFirst();
    }

    @Override
    public Type<OrderFormPayload> type() {
        return TYPE;
    }
}
