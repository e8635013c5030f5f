// Stand-in for Jade's BlockAccessor: the block looked at, by whom, and the data its server providers wrote.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jspecify.annotations.Nullable;

/**
 * Jade's BlockAccessor is a builder-made interface that also gives the block state and hit result;
 * this plain holder gives neither.
 */
public final class BlockAccessor {
    private final Player player;
    private final Level level;
    private final BlockPos position;
    private final @Nullable BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(Player player, Level level, BlockPos position, @Nullable BlockEntity blockEntity, CompoundTag serverData) {
        this.player = player;
        this.level = level;
        this.position = position;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return position;
    }

    public @Nullable BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
