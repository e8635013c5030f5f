/*
 * Client-to-server edit of the council roster kept by a bell block: an action code plus a player
 * name. The action travels as a var-int ordinal and is turned back into the enum by councilAction.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 客户端发给服务端：号钟的议会名册操作。 */
public record CouncilPayload(BlockPos bell, int action, String name) implements CustomPacketPayload {

    public enum Action { ADD, REMOVE, TRANSFER, RELEASE }

    /**
     * Stores the enum's ordinal, so reordering Action changes what every sent code means.
     */
    public CouncilPayload(BlockPos bell, Action action, String name) {
        this(bell, action.ordinal(), name);
    }

    public Action councilAction() {
        Action[] all = Action.values();
        // Out-of-range codes fall back to ADD. With four constants, 2 gives TRANSFER, while -1 or
        // 4 give ADD.
        return action >= 0 && action < all.length ? all[action] : Action.ADD;
    }

    public static final Type<CouncilPayload> TYPE = new Type<>(FairTrade.id("council"));
    /**
     * The string codec caps names at 16 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CouncilPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, CouncilPayload::bell,
                    ByteBufCodecs.VAR_INT, CouncilPayload::action,
                    ByteBufCodecs.stringUtf8(16), CouncilPayload::name,
                    CouncilPayload::new);

    @Override
    public Type<CouncilPayload> type() {
        return TYPE;
    }
}
