/*
 * Client-to-server report that the ghost blocks for a blueprint have been fully placed at a given
 * origin and rotation. It carries the same id, position and rotation as a build request but has no
 * animation flag, and it encodes them in that order.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/** 客户端发给服务端：这张蓝图的幽灵方块已在此原点与朝向摆完。 */
public record GhostDonePayload(Identifier id, BlockPos origin, Rotation rotation) implements CustomPacketPayload {
    /**
     * This channel key identifies the packet on both sides and must not be reused by any other
     * payload.
     */
    public static final Type<GhostDonePayload> TYPE = new Type<>(FairTrade.id("ghost_done"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GhostDonePayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, GhostDonePayload::id,
                    BlockPos.STREAM_CODEC, GhostDonePayload::origin,
                    Rotation.STREAM_CODEC, GhostDonePayload::rotation,
                    GhostDonePayload::new);

    @Override
    public Type<GhostDonePayload> type() {
        return TYPE;
    }
}
