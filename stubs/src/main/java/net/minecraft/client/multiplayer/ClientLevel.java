// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's level: a view of the integrated server's level (same blocks, block entities, entities, clock). */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(server, true);
    }
}
