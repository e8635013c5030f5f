// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import host.GameHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: they go into their level and the loader hears of it. */
    public void placeNewPlayer(ServerPlayer player) {
        // Takes only the player; vanilla's placeNewPlayer also takes the connection and login
        // cookie and sends the join packets.
        players.add(player);
        player.level().addNewPlayer(player);
        GameHooks.get().playerJoined(server, player);
    }

    public void remove(ServerPlayer player) {
        GameHooks.get().playerLeft(server, player);
        player.level().removePlayer(player);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
