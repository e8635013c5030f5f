/*
 * Describes a blueprint ghost owned by one player so that another client can draw it: owner id and
 * name, a shown flag, the blueprint id and name, an optional shape, its dimension, origin,
 * rotation and layer numbers. The codec writes all eleven fields in declaration order, and
 * ByteBufCodecs.optional puts a presence flag before the shape. gone builds the not-shown form for
 * an owner, where only the owner id and the false flag carry meaning.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.BlueprintShape;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/**
 * Server to Client. A ghost shared by another player: its owner, which
 * blueprint, an optional shape, and where and how it sits.
 */
public record SharedGhostPayload(UUID owner, String ownerName, boolean shown,
                                 Identifier id, String name, Optional<BlueprintShape> shape,
                                 Identifier dimension, BlockPos origin, Rotation rotation,
                                 int layers, int layer) implements CustomPacketPayload {
    public static final Type<SharedGhostPayload> TYPE = new Type<>(FairTrade.id("shared_ghost"));

    /**
     * Field order here fixes the wire layout; both strings go through STRING_UTF8, and the shape
     * is written only when present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SharedGhostPayload> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SharedGhostPayload::owner,
                    ByteBufCodecs.STRING_UTF8, SharedGhostPayload::ownerName,
                    ByteBufCodecs.BOOL, SharedGhostPayload::shown,
                    Identifier.STREAM_CODEC, SharedGhostPayload::id,
                    ByteBufCodecs.STRING_UTF8, SharedGhostPayload::name,
                    ByteBufCodecs.optional(BlueprintShape.STREAM_CODEC), SharedGhostPayload::shape,
                    Identifier.STREAM_CODEC, SharedGhostPayload::dimension,
                    BlockPos.STREAM_CODEC, SharedGhostPayload::origin,
                    Rotation.STREAM_CODEC, SharedGhostPayload::rotation,
                    ByteBufCodecs.VAR_INT, SharedGhostPayload::layers,
                    ByteBufCodecs.VAR_INT, SharedGhostPayload::layer,
                    SharedGhostPayload::new);

    /** A ghost that has gone: not shown, nothing else to draw. */
    public static SharedGhostPayload gone(UUID owner) {
        // Every field other than owner gets a fixed filler (empty strings, a "none" id for
        // blueprint and dimension, origin zero, no rotation, zero layers) so the record still
        // encodes through the full codec; shown being false is what marks the ghost as gone.
        return new SharedGhostPayload(owner, "", false,
                FairTrade.id("none"), "", Optional.empty(), FairTrade.id("none"),
                BlockPos.ZERO, Rotation.NONE, 0, 0);
    }

    @Override
    public Type<SharedGhostPayload> type() {
        return TYPE;
    }
}
