/*
 * Sends mod payloads to the server through Fabric API client networking. canSend reports whether
 * the server has taken the payload's channel, and send hands the payload over.
 */
package com.fensalia.fairtrade.fabric.client;

import com.fensalia.fairtrade.client.platform.ClientPlatform;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** {@link ClientPlatform} on Fabric API. */
public final class FabricClientPlatform implements ClientPlatform {

	@Override
	public boolean canSend(CustomPacketPayload.Type<?> type) {
		return ClientPlayNetworking.canSend(type);
	}

	@Override
	public void send(CustomPacketPayload payload) {
		ClientPlayNetworking.send(payload);
	}
}
