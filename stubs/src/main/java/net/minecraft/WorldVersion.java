// Stand-in for Minecraft's WorldVersion.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

/** A game version: its name and the data version its saves carry. */
public interface WorldVersion {
    String name();

    DataVersion dataVersion();
}
