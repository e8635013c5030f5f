package com.fensalia.fairtrade.neoforge.client;

import com.fensalia.fairtrade.client.platform.ClientPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The NeoForge implementation of {@link ClientPlatform}.
 */
public final class NeoForgeClientPlatform implements ClientPlatform {

    @Override
    public boolean canSend(CustomPacketPayload.Type<?> type) {
        // Without a connection nothing can be sent; with one, the server must have announced the
        // channel, since the channels are registered as optional.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.hasChannel(type);
    }

    @Override
    public void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
