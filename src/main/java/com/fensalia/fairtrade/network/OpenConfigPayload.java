/*
 * Empty server-to-client signal telling the client to open its configuration screen.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 服务端发给客户端：打开配置界面。 */
public record OpenConfigPayload() implements CustomPacketPayload {

    /**
     * The record has no components, so every instance equals this shared one.
     */
    public static final OpenConfigPayload INSTANCE = new OpenConfigPayload();

    public static final Type<OpenConfigPayload> TYPE = new Type<>(FairTrade.id("open_config"));

    /**
     * The unit codec writes no bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<ByteBuf, OpenConfigPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<OpenConfigPayload> type() {
        return TYPE;
    }
}
