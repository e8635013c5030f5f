/*
 * Client-to-server answer to one villager's order, carrying an integer for the villager and a
 * signature given as a list of integers.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 客户端发给服务端：对某位村民订单的答复，附带签名。 */
public record OrderAnswerPayload(int villager, List<Integer> signature) implements CustomPacketPayload {
    public static final Type<OrderAnswerPayload> TYPE = new Type<>(FairTrade.id("order_answer"));
    /**
     * The villager is sent as a var-int. The signature list is encoded by Signature.CODEC, so its
     * layout and any size limit are defined there.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderAnswerPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OrderAnswerPayload::villager,
                    Signature.CODEC, OrderAnswerPayload::signature,
                    OrderAnswerPayload::new);

    @Override
    public Type<OrderAnswerPayload> type() {
        return TYPE;
    }
}
