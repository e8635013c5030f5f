// Host side of the NeoForge networking stand-in: one direction's codecs and handlers, over the one local connection.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jspecify.annotations.Nullable;

public final class NetworkRegistry {
    public static final NetworkRegistry CLIENTBOUND = new NetworkRegistry();
    public static final NetworkRegistry SERVERBOUND = new NetworkRegistry();

    /** The server side of the local client's connection; set while that player is logged in. */
    public static @Nullable ServerPlayer connected;

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers = new HashMap<>();

    private NetworkRegistry() {}

    void codec(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload " + type.id() + " already registered");
    }

    public <T extends CustomPacketPayload> void handler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (!codecs.containsKey(type)) throw new IllegalArgumentException("Payload " + type.id() + " is not registered in this direction");
        if (handlers.putIfAbsent(type, handler) != null) throw new IllegalArgumentException("Payload " + type.id() + " already has a handler");
    }

    public Set<CustomPacketPayload.Type<?>> types() {
        return codecs.keySet();
    }

    /**
     * Encodes the payload into a buffer, decodes it on the other side and hands it to that side's handler,
     * whose context names {@code receiver}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(CustomPacketPayload payload, Player receiver) {
        ServerPlayer player = connected;
        if (player == null) throw new IllegalStateException("No connection to send " + payload.type().id() + " on");
        StreamCodec codec = codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, payload);
        Object decoded = codec.decode(buf);
        IPayloadHandler handler = handlers.get(payload.type());
        if (handler != null) handler.handle(decoded, () -> receiver);
    }
}
