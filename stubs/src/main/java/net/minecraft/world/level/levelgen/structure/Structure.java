// Stand-in for Minecraft's Structure.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure (a village, a temple...); only named in structure tags here. */
public class Structure {
}
