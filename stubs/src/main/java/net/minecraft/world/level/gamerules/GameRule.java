// Stand-in for Minecraft's GameRule.
package net.minecraft.world.level.gamerules;

/** One game rule: its id and default value. */
public record GameRule<T>(String id, T defaultValue) {
}
