// Stand-in for Minecraft's Orientation.
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

/** The direction a neighbour update comes from. */
public record Orientation(Direction front, Direction up) {
}
