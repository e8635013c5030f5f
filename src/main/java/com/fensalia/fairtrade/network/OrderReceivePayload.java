/*
 * Carries a villager id, an order id and a drawn signature as one custom payload. The codec writes
 * the two ids as var-ints and then the signature through the shared Signature codec, which caps
 * the list at Signature.MAX_POINTS entries.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The signature given when an order is received, for the order {@code id} of
 * the given villager.
 */
public record OrderReceivePayload(int villager, int id, List<Integer> signature) implements CustomPacketPayload {

    public static final Type<OrderReceivePayload> TYPE = new Type<>(FairTrade.id("order_receive"));

    /**
     * Fields are written and read in exactly this order, so reordering pairs changes the wire
     * layout for both sides; the codec bounds only the signature's length, while point contents
     * are checked wherever Signature.valid is called.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderReceivePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OrderReceivePayload::villager,
            ByteBufCodecs.VAR_INT, OrderReceivePayload::id,
            Signature.CODEC,       OrderReceivePayload::signature,
            OrderReceivePayload::new);

    @Override
    public Type<OrderReceivePayload> type() {
        return TYPE;
    }
}
