/*
 * Sends a petition sheet to a signing screen: its id, village, addressee, up to 16 demand lines,
 * term, a state number and the signature drawn so far. The state travels as a raw int, and
 * sheetState maps it back to the State enum, falling back to CLOSED for any number outside the
 * enum. The signature goes through the same codec as PetitionAnswerPayload, so the screen and the
 * answer share one point limit.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Everything a petition signing screen draws: the village, the addressee, the
 * demands and term, the sheet's state, and the signature so far.
 */
public record PetitionScreenPayload(UUID id, Component village, Component addressee, List<Component> demands,
                                    Component term, int state, List<Integer> signature) implements CustomPacketPayload {

    /**
     * sheetState indexes values() by the int sent, so adding or reordering constants shifts every
     * ordinal in use; for example 3 is CLOSED now.
     */
    public enum State { OPEN, SIGNED, REFUSED, CLOSED, FOREIGN }

    public static final Type<PetitionScreenPayload> TYPE = new Type<>(FairTrade.id("petition_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PetitionScreenPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,                                                PetitionScreenPayload::id,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                          PetitionScreenPayload::village,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                          PetitionScreenPayload::addressee,
            ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list(16)), PetitionScreenPayload::demands,
            ComponentSerialization.TRUSTED_STREAM_CODEC,                          PetitionScreenPayload::term,
            ByteBufCodecs.VAR_INT,                                                PetitionScreenPayload::state,
            PetitionAnswerPayload.SIGNATURE_CODEC,                                PetitionScreenPayload::signature,
            PetitionScreenPayload::new);

    /** The state as sent; an unknown ordinal reads as CLOSED. */
    public State sheetState() {
        State[] states = State.values();
        // Negative or too-large values, such as -1 or 5, fall through to CLOSED.
        return state >= 0 && state < states.length ? states[state] : State.CLOSED;
    }

    @Override
    public Type<PetitionScreenPayload> type() {
        return TYPE;
    }
}
