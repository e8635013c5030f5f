package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;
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
 * Client to Server. Shares the placed blueprint ghost with an audience:
 * only the sender, everyone, or the chosen players.
 */
public record ShareGhostPayload(Identifier id, BlockPos origin, Rotation rotation,
                                int layers, int layer, int audience,
                                List<UUID> chosen) implements CustomPacketPayload {
    /** The three audiences a ghost can be shared with. */
    public static final int ONLY_ME = 0;
    /**
     * audience carries one of these values as a plain VarInt; other values are not rejected when
     * decoded.
     */
    public static final int EVERYONE = 1;
    public static final int CHOSEN = 2;

    /** The chosen list is bounded at the wire too. */
    private static final int MAX_CHOSEN = 64;

    public static final Type<ShareGhostPayload> TYPE = new Type<>(FairTrade.id("share_ghost"));

    /**
     * At most 64 chosen players fit; a longer list fails to encode, so callers must trim to
     * MAX_CHOSEN.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShareGhostPayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, ShareGhostPayload::id,
                    BlockPos.STREAM_CODEC, ShareGhostPayload::origin,
                    Rotation.STREAM_CODEC, ShareGhostPayload::rotation,
                    ByteBufCodecs.VAR_INT, ShareGhostPayload::layers,
                    ByteBufCodecs.VAR_INT, ShareGhostPayload::layer,
                    ByteBufCodecs.VAR_INT, ShareGhostPayload::audience,
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_CHOSEN)), ShareGhostPayload::chosen,
                    ShareGhostPayload::new);

    /** The list is an immutable copy, never the caller's own. */
    public ShareGhostPayload {
        // List.copyOf throws on a null list or null element, so chosen may be empty but never
        // null.
        chosen = List.copyOf(chosen);
    }

    @Override
    public Type<ShareGhostPayload> type() {
        return TYPE;
    }
}
