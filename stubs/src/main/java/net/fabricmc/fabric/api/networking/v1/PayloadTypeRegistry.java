// Stand-in for Fabric API's PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PlayNetwork;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only the play-phase registries are here, while Fabric API also has configuration-phase ones.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry(PlayNetwork.CLIENTBOUND);
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry(PlayNetwork.SERVERBOUND);

    private final PlayNetwork network;

    private PayloadTypeRegistry(PlayNetwork network) {
        this.network = network;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        network.codec(type, codec);
    }
}
