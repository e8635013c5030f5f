// Stand-in for Minecraft's StructurePiece.
package net.minecraft.world.level.levelgen.structure;

/** One part of a structure, with the box it fills. */
public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
