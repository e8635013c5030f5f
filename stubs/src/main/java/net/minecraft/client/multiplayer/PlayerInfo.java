// Stand-in for Minecraft's PlayerInfo.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** One row of the tab list: a player on the server. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
