// Stand-in for Minecraft's StructureManager.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structures standing in a level. Nothing is generated here, so no structure stands anywhere. */
public class StructureManager {
    public StructureManager(Level level) {
    }

    /** The start of a structure in the tag with a piece around {@code pos}: none here, so INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }
}
