// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PlayNetwork;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /** Returns false when a receiver for the type was already registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PlayNetwork.CLIENTBOUND.receiver(type, payload -> handler.receive((T) payload, new Context()));
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return PlayNetwork.SERVERBOUND.canSend(type);
    }

    public static void send(CustomPacketPayload payload) {
        PlayNetwork.SERVERBOUND.send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The mod's client handlers read nothing from it. */
    public record Context() {
    }
}
