/*
 * Client-to-server request that names a single blueprint by identifier, so that the server can
 * reply with that blueprint's plan.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 客户端发给服务端：我要看 id 这张蓝图，给我展示计划。 */
public record BlueprintRequestPayload(Identifier id) implements CustomPacketPayload {
    public static final Type<BlueprintRequestPayload> TYPE = new Type<>(FairTrade.id("blueprint_request"));
    /**
     * With one field, the wire form is exactly one encoded Identifier. A new component needs its
     * own codec pair here, placed in constructor order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintRequestPayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, BlueprintRequestPayload::id,
                    BlueprintRequestPayload::new);

    @Override
    public Type<BlueprintRequestPayload> type() {
        return TYPE;
    }
}
