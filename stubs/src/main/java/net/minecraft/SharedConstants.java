// Stand-in for Minecraft's SharedConstants.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

/** The game's version. */
public final class SharedConstants {
    public static final int WORLD_VERSION = 4800;
    public static final String VERSION_STRING = "26.3";

    private static final WorldVersion CURRENT = new WorldVersion() {
        public String name() { return VERSION_STRING; }
        public DataVersion dataVersion() { return new DataVersion(WORLD_VERSION, "main"); }
    };

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
