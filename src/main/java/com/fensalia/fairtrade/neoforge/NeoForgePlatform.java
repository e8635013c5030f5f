/*
 * Provides the NeoForge side of the common Platform services: config directory, loaded-mod checks,
 * payload sending and data attachments on game objects. Attachment types are queued in
 * ATTACHMENTS, which the mod entry point puts on the mod bus. Each handle returned by attachment
 * holds a supplier and resolves its type at every use rather than when it is created.
 */
package com.fensalia.fairtrade.neoforge;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * The NeoForge implementation of {@link Platform}.
 */
public final class NeoForgePlatform implements Platform {

    /**
     * Entries are keyed by the id's path in this namespace only, so an id of x:shop registers as
     * fairtrade:shop.
     */
    static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fairtrade");

    @Override
    public String name() {
        return "NeoForge";
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    /**
     * Registers an attachment type under the id's path. It has no default value, and is only
     * saved when a codec is given.
     */
    @Override
    public <T> Attachment<T> attachment(Identifier id, @Nullable Codec<T> codec) {
        final Supplier<AttachmentType<T>> type = ATTACHMENTS.register(id.getPath(), () -> {
            // The builder needs a default supplier; this one throws, and the handle below only
            // uses getExistingDataOrNull, hasData, setData and removeData, so no value is ever
            // created implicitly.
            final AttachmentType.Builder<T> builder = AttachmentType.builder(() -> {
                throw new IllegalStateException(id + " has no default value");
            });
            if (codec != null) {
                // The value is stored as a field named value; without a codec the attachment is
                // not saved.
                builder.serialize(codec.fieldOf("value"));
            }
            return builder.build();
        });
        return new NeoForgeAttachment<>(type);
    }

    @Override
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // True only if the player's connection negotiated this optional channel.
        return player.connection.hasChannel(type);
    }

    @Override
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Holders are cast to IAttachmentHolder, so passing any other object throws
     * ClassCastException.
     */
    private record NeoForgeAttachment<T>(Supplier<AttachmentType<T>> type) implements Attachment<T> {

        @Override
        public @Nullable T get(Object holder) {
            return ((IAttachmentHolder) holder).getExistingDataOrNull(this.type.get());
        }

        @Override
        public void set(Object holder, @Nullable T value) {
            // A null value removes the data instead of storing null, so afterwards has returns
            // false and get returns null.
            if (value == null) {
                ((IAttachmentHolder) holder).removeData(this.type.get());
            } else {
                ((IAttachmentHolder) holder).setData(this.type.get(), value);
            }
        }

        @Override
        public boolean has(Object holder) {
            return ((IAttachmentHolder) holder).hasData(this.type.get());
        }

    }

}
