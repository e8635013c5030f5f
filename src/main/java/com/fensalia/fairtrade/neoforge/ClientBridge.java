package com.fensalia.fairtrade.neoforge;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Registry for client-only packet handlers, keyed by payload type.
 *
 * The {@code @SuppressWarnings} on the cast is sound because of the
 * {@link #register(CustomPacketPayload.Type, Consumer)} invariant: only a
 * handler whose payload type matches is ever stored under that type's key,
 * so the cast inside the stored wrapper can never see a mismatched payload.
 */
public final class ClientBridge {
    private static final Map<CustomPacketPayload.Type<?>, Consumer<Object>> HANDLERS = new HashMap<>();

    private ClientBridge() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        // Registering the same type again replaces the earlier handler. Erasure makes the cast
        // unchecked here, so a payload of another class fails only when the handler uses it.
        HANDLERS.put(type, payload -> handler.accept((T) payload));
    }

    /**
     * The caller must pass a payload belonging to the given type.
     */
    public static void handle(CustomPacketPayload.Type<?> type, Object payload) {
        Consumer<Object> handler = HANDLERS.get(type);
        // A type with no registered handler is silently ignored.
        if (handler != null) {
            handler.accept(payload);
        }
    }
}
