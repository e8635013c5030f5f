// Stand-in for Minecraft's SharedConstants.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

/** The game's version. */
public final class SharedConstants {
    /**
     * Fixed value, not the running game's.
     */
    private static final WorldVersion CURRENT = () -> new DataVersion(4800, "main");

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
