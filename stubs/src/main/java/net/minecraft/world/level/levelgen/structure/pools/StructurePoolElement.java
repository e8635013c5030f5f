// Stand-in for Minecraft's StructurePoolElement.
package net.minecraft.world.level.levelgen.structure.pools;

/** One choice in a jigsaw pool. */
public abstract class StructurePoolElement {
}
