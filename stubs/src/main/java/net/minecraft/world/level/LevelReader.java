// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A block getter that also knows sky access, light and loaded chunks. */
public interface LevelReader extends BlockGetter {
    boolean canSeeSky(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    int getMaxLocalRawBrightness(BlockPos pos);

    boolean isLoaded(BlockPos pos);
}
