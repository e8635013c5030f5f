/*
 * Carries one blueprint's identifier and its shape from server to client, so the client can show
 * the plan as ghost blocks. The codec writes the id first and then the shape, and reads them back
 * in that order into the record constructor.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.BlueprintShape;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 服务端发给客户端：一张蓝图的 id 与形状，供客户端展示（幽灵方块）。 */
public record BlueprintPlanPayload(Identifier id, BlueprintShape shape) implements CustomPacketPayload {
    public static final Type<BlueprintPlanPayload> TYPE = new Type<>(FairTrade.id("blueprint_plan"));
    /**
     * Composite hands decoded values to the constructor by position, so the codec pairs must stay
     * in the record's component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintPlanPayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, BlueprintPlanPayload::id,
                    BlueprintShape.STREAM_CODEC, BlueprintPlanPayload::shape,
                    BlueprintPlanPayload::new);

    @Override
    public Type<BlueprintPlanPayload> type() {
        return TYPE;
    }
}
