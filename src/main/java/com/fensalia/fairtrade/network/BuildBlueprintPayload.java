/*
 * Client-to-server order to build a named blueprint at a block origin under a rotation, with a
 * flag for animated building. The four fields are written and read in declaration order: id,
 * position, rotation, then one boolean.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/** 客户端发给服务端：按这张蓝图、以这个原点与朝向建造。 */
public record BuildBlueprintPayload(Identifier id, BlockPos origin, Rotation rotation, boolean animated)
        implements CustomPacketPayload {
    public static final Type<BuildBlueprintPayload> TYPE = new Type<>(FairTrade.id("build_blueprint"));
    /**
     * Decoded values reach the constructor by position, so these pairs must follow the record's
     * component order. Adding a component means adding a pair at the matching place.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildBlueprintPayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, BuildBlueprintPayload::id,
                    BlockPos.STREAM_CODEC, BuildBlueprintPayload::origin,
                    Rotation.STREAM_CODEC, BuildBlueprintPayload::rotation,
                    ByteBufCodecs.BOOL, BuildBlueprintPayload::animated,
                    BuildBlueprintPayload::new);

    @Override
    public Type<BuildBlueprintPayload> type() {
        return TYPE;
    }
}
