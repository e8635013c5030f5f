// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

/** Where a living entity holds or wears an item. */
public enum EquipmentSlot { MAINHAND, OFFHAND }
