// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

/** Why an entity is being made. */
public enum EntitySpawnReason { COMMAND, EVENT, LOAD }
