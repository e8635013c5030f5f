// Stand-in for Minecraft's MapDecorationType.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

/** A kind of map marker: its icon, and whether it shows in item frames and is counted. */
public record MapDecorationType(Identifier assetId, boolean showOnItemFrame, boolean trackCount) {
}
