// Stand-in for Minecraft's WorldVersion.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

/** A game version: the data version its saves carry. */
public interface WorldVersion {
    DataVersion dataVersion();
}
