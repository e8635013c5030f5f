// Stand-in for Minecraft's StructureStart.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

/** One structure standing in the world, by its pieces. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(List.of());
    private final List<StructurePiece> pieces;

    private StructureStart(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() { return pieces; }

    public boolean isValid() { return !pieces.isEmpty(); }
}
