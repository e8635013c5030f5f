// Stand-in for Minecraft's ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client's connection to the integrated server: commands go straight to the server's dispatcher. */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** NeoForge's addition: whether the server announced the payload's channel (one process: the same set as the server side's). */
    public boolean hasChannel(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        return player.connection.hasChannel(type);
    }

    /** Runs a command (without its slash) as the player, as if typed in chat. */
    public void sendCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** The tab list: everyone on the server. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        List<PlayerInfo> players = new ArrayList<>();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            players.add(new PlayerInfo(online.getGameProfile()));
        }
        return players;
    }
}
