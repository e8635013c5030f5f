/*
 * Server-to-client state for the debug panel: whether it is open, plus two lists of chat
 * components, one for status lines and one for log lines. Both lists use the same length-prefixed
 * list codec over component serialization, with status written before log.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 服务端发给客户端：调试面板是否打开，以及状态与日志两段文字。 */
public record DebugPanelPayload(boolean open, List<Component> status, List<Component> log)
        implements CustomPacketPayload {

    public static final Type<DebugPanelPayload> TYPE = new Type<>(FairTrade.id("debug_panel"));

    /**
     * An empty list encodes as just its zero length, so a payload with both lists empty stays very
     * small.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DebugPanelPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, DebugPanelPayload::open,
                    ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), DebugPanelPayload::status,
                    ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), DebugPanelPayload::log,
                    DebugPanelPayload::new);

    @Override
    public Type<DebugPanelPayload> type() {
        return TYPE;
    }
}
