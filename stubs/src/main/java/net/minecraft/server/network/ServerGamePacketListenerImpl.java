// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; it knows which payload channels the client announced (the loader fills them in). */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Set<Identifier> channels = new HashSet<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void addChannel(Identifier channel) {
        channels.add(channel);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type.id());
    }
}
