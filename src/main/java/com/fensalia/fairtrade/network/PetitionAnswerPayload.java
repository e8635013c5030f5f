package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A signer's answer to a petition: sign or refuse, with the drawn signature
 * as written.
 */
public record PetitionAnswerPayload(UUID id, boolean sign, List<Integer> signature) implements CustomPacketPayload {

    public static final Type<PetitionAnswerPayload> TYPE = new Type<>(FairTrade.id("petition_answer"));

    /* A drawn signature point is a stroke-start flag and two 8-bit coordinates
       in one int. The coder is {@link Signature}'s, shared with the other
       signed papers. */
    public static final int WIDTH       = Signature.WIDTH;
    /**
     * These aliases keep callers of this class pointing at Signature's values; changing Signature
     * changes them too.
     */
    public static final int HEIGHT      = Signature.HEIGHT;
    public static final int STROKE      = Signature.STROKE;
    public static final int MAX_POINTS  = Signature.MAX_POINTS;

    /**
     * Reused by PetitionScreenPayload so both petition packets encode signatures alike.
     */
    public static final StreamCodec<ByteBuf, List<Integer>> SIGNATURE_CODEC = Signature.CODEC;

    /**
     * The signature is only bounded here, not checked; call valid() before storing or trusting it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PetitionAnswerPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PetitionAnswerPayload::id,
            ByteBufCodecs.BOOL,    PetitionAnswerPayload::sign,
            SIGNATURE_CODEC,       PetitionAnswerPayload::signature,
            PetitionAnswerPayload::new);

    public static int point(int x, int y, boolean stroke) {
        return Signature.point(x, y, stroke);
    }

    public static boolean valid(List<Integer> signature) {
        return Signature.valid(signature);
    }

    @Override
    public Type<PetitionAnswerPayload> type() {
        return TYPE;
    }
}
