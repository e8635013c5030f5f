/*
 * Client-to-server request that names a bell position and an elder action, with the action sent as
 * its ordinal in a variable-length int. The constructor that takes an Action stores that action's
 * ordinal, and elderAction() maps the received integer back to an Action.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 客户端 → 服务端：玩家在钟旁向长老提出的请求，{@link Action#SLATE} 或 {@link Action#CALL}。
 * 由 {@link com.fensalia.fairtrade.laws.LawActions#elder} 处理。
 */
public record ElderAskPayload(BlockPos bell, int action) implements CustomPacketPayload {

    /** 可请求的动作。 */
    public enum Action { SLATE, CALL }

    public static final Type<ElderAskPayload> TYPE =
            new Type<>(FairTrade.id("elder_ask"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ElderAskPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ElderAskPayload::bell,
            ByteBufCodecs.VAR_INT, ElderAskPayload::action,
            ElderAskPayload::new);

    public ElderAskPayload(BlockPos bell, Action action) {
        this(bell, action.ordinal());
    }

    /** 越界一律退回 SLATE。 */
    public Action elderAction() {
        Action[] all = Action.values();
        // Any number outside the enum, such as -1 or 2 when there are two constants, becomes
        // SLATE. Reordering or inserting constants therefore changes which action a given number
        // means.
        return action >= 0 && action < all.length ? all[action] : Action.SLATE;
    }

    @Override
    public Type<ElderAskPayload> type() {
        return TYPE;
    }
}
