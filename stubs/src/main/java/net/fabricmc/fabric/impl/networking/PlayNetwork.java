// Host side of the Fabric networking stand-in: one direction's codecs and receivers, over the one local connection.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

public final class PlayNetwork {
    public static final PlayNetwork CLIENTBOUND = new PlayNetwork();
    public static final PlayNetwork SERVERBOUND = new PlayNetwork();

    /** The server side of the local client's connection; set while that player is joined. */
    public static @Nullable ServerPlayer connected;

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> receivers = new HashMap<>();

    private PlayNetwork() {}

    public void codec(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload " + type.id() + " already registered");
    }

    public boolean receiver(CustomPacketPayload.Type<?> type, Consumer<CustomPacketPayload> receiver) {
        return receivers.putIfAbsent(type, receiver) == null;
    }

    public boolean canSend(CustomPacketPayload.Type<?> type) {
        return connected != null && codecs.containsKey(type) && receivers.containsKey(type);
    }

    /** Encodes the payload into a buffer, decodes it again on the other side and hands it to that side's receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(CustomPacketPayload payload) {
        ServerPlayer player = connected;
        if (player == null) throw new IllegalStateException("No connection to send " + payload.type().id() + " on");
        StreamCodec codec = codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        Consumer<CustomPacketPayload> receiver = receivers.get(payload.type());
        if (receiver != null) receiver.accept(decoded);
    }
}
