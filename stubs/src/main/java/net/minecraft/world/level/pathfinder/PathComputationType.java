// Stand-in for Minecraft's PathComputationType.
package net.minecraft.world.level.pathfinder;

/** Which kind of mover asks whether a block can be passed. */
public enum PathComputationType { LAND, WATER, AIR }
