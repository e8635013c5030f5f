// Stand-in for Fabric API's ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PlayNetwork;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Returns false when a receiver for the type was already registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PlayNetwork.SERVERBOUND.receiver(type, payload -> handler.receive((T) payload, new Context(PlayNetwork.connected)));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Only the one local connection counts: any other player gets false here and a throw in
        // send, unlike Fabric API, which serves each player's own connection.
        return player == PlayNetwork.connected && PlayNetwork.CLIENTBOUND.canSend(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player != PlayNetwork.connected) throw new IllegalStateException(player + " has no client connection");
        PlayNetwork.CLIENTBOUND.send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
    }
}
