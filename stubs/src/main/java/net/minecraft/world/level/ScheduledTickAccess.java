// Stand-in for Minecraft's ScheduledTickAccess.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public interface ScheduledTickAccess {
    /** Has the block at {@code pos} ticked after {@code delay} game ticks. */
    void scheduleTick(BlockPos pos, Block block, int delay);
}
