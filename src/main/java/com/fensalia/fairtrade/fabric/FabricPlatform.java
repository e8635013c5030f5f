/*
 * Implements the loader-neutral platform hooks with Fabric Loader and Fabric API, covering loader
 * name, config directory, mod presence, data attachments and custom packets. Each attachment is
 * registered by identifier and wrapped in a record that forwards reads and writes to the holder's
 * Fabric attachment storage. Packet calls skip fake players.
 */
package com.fensalia.fairtrade.fabric;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.nio.file.Path;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** {@link Platform} on Fabric API. */
public final class FabricPlatform implements Platform {

	@Override
	public String name() {return "Fabric";}

	@Override
	public Path configDir() {return FabricLoader.getInstance().getConfigDir();}

	@Override
	public boolean isModLoaded(String modId) {return FabricLoader.getInstance().isModLoaded(modId);}

	@Override
	public <T> Attachment<T> attachment(Identifier id, @Nullable Codec<T> codec) {
		// A null codec gives an in-memory attachment; with a codec it is marked persistent, so
		// Fabric saves and loads it with the holder.
		AttachmentType<T> type = codec == null
                ? AttachmentRegistry.create(id)
                : AttachmentRegistry.create(id, builder -> builder.persistent(codec));
		return new FabricAttachment<>(type);
	}

	@Override
	public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		// Fake players return false before Fabric checks whether the client accepts this payload
		// type.
		return !(player instanceof FakePlayer) && ServerPlayNetworking.canSend(player, type);
	}

	@Override
	public void send(ServerPlayer player, CustomPacketPayload payload) {
		// Sends to fake players are dropped silently.
		if (!(player instanceof FakePlayer)) ServerPlayNetworking.send(player, payload);
	}

	/**
	 * Each accessor casts the holder to Fabric's attachment target, so any other object throws
	 * ClassCastException.
	 */
	private record FabricAttachment<T>(AttachmentType<T> type) implements Attachment<T> {
		@Override
		public @Nullable T get(Object holder) {return ((AttachmentTarget) holder).getAttached(this.type);}

		@Override
		public void set(Object holder, @Nullable T value) {((AttachmentTarget) holder).setAttached(this.type, value);}

		@Override
		public boolean has(Object holder) {return ((AttachmentTarget) holder).hasAttached(this.type);}
	}
}
