// Stand-in for Minecraft's SignTextSlot.
package net.minecraft.world.level.block.entity;

/** Which face of a sign. */
public enum SignTextSlot {
    FRONT, BACK
}
