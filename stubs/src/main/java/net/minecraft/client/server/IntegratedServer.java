// Stand-in for Minecraft's IntegratedServer.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server that runs inside the client's process. */
public class IntegratedServer extends MinecraftServer {
    private int publishedPort = -1;

    /** What the pause menu's "Open to LAN" and {@code /publish} do. */
    @Override
    public boolean publishServer(int port) {
        publishedPort = port;
        return true;
    }

    @Override
    public boolean isPublished() {
        return publishedPort > -1;
    }
}
