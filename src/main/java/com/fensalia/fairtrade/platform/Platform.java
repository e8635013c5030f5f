/*
 * Hides mod-loader differences behind one interface. INSTANCE is resolved once, when the interface
 * initialises, from the first ServiceLoader provider visible to the interface's class loader, and
 * then serves config paths, mod checks, per-owner attachments and payload sending.
 */
package com.fensalia.fairtrade.platform;

import com.mojang.serialization.Codec;

import java.nio.file.Path;
import java.util.ServiceLoader;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public interface Platform {
   Platform INSTANCE = load(Platform.class);

   static <T> T load(Class<T> service) {
      // When no provider is registered this throws IllegalStateException during class
      // initialisation, so the first touch of INSTANCE fails.
      return ServiceLoader.load(service, service.getClassLoader())
         .findFirst()
         .orElseThrow(() -> new IllegalStateException("No " + service.getSimpleName() + " for this mod loader"));
   }

   String name();

   Path configDir();

   boolean isModLoaded(String modId);

   <T> Attachment<T> attachment(Identifier id, @Nullable Codec<T> codec);

   boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type);

   void send(ServerPlayer player, CustomPacketPayload payload);
}
