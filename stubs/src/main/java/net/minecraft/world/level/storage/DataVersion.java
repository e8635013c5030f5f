// Stand-in for Minecraft's DataVersion.
package net.minecraft.world.level.storage;

/** The save-format version a game writes, and its series ("main"). */
public record DataVersion(int version, String series) {
}
