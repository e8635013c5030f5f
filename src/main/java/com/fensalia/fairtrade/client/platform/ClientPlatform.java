package com.fensalia.fairtrade.client.platform;

import com.fensalia.fairtrade.platform.Platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-side platform services, picked by {@code Platform.load}. Callers check
 * {@code canSend} before sending a payload.
 */
public interface ClientPlatform {

    /**
     * Resolved once, when the interface is first used; every caller shares this one instance.
     */
    ClientPlatform INSTANCE = Platform.load(ClientPlatform.class);

    /**
     * False when the other side cannot take payloads of this type, so callers skip the send.
     */
    boolean canSend(CustomPacketPayload.Type<?> type);

    void send(CustomPacketPayload payload);
}
