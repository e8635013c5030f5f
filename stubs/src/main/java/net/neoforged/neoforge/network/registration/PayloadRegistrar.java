// Stand-in for NeoForge's PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** One process holds both sides with the same mod, so a registrar's version and optional flag change nothing here. */
public final class PayloadRegistrar {
    public PayloadRegistrar optional() {
        return this;
    }

    /** The client's handler is registered by RegisterClientPayloadHandlersEvent. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        NetworkRegistry.CLIENTBOUND.codec(type, codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.SERVERBOUND.codec(type, codec);
        NetworkRegistry.SERVERBOUND.handler(type, handler);
        return this;
    }
}
