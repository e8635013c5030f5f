// Stand-in for Minecraft's CarpetBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A one-sixteenth-high floor cover. */
public class CarpetBlock extends Block {
    public CarpetBlock(Properties properties) {
        super(properties);
    }

    /**
     * Minecraft's carpet also drops when the block below is air; this one never checks.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.box(0, 0, 0, 1, 1.0 / 16, 1);
    }
}
