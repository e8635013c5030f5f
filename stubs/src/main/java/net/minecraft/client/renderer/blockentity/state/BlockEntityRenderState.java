// Stand-in for Minecraft's BlockEntityRenderState.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** What a block entity is drawn from, copied out of it each frame. */
public class BlockEntityRenderState {
    /** Sky 15, block 15: the stand-in has no lighting, so everything is fully lit. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public @Nullable BlockState blockState;
    public int lightCoords = FULL_BRIGHT;

    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state) {
        state.blockState = blockEntity.getBlockState();
        state.lightCoords = FULL_BRIGHT;
    }
}
