// Stand-in for Minecraft's BlockEntity.
package net.minecraft.world.level.block.entity;

import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/** Extra state kept for one block position; saved and loaded through ValueOutput/ValueInput. */
public abstract class BlockEntity implements net.fabricmc.fabric.api.attachment.v1.AttachmentTarget, net.neoforged.neoforge.attachment.IAttachmentHolder {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    /**
     * This stub does not check that the type accepts the state; Minecraft's constructor throws
     * when it does not.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        this.blockState = state;
    }

    public @Nullable Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public BlockEntityType<?> getType() { return type; }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }

    /** Nothing is written to disk here; the level keeps this object. */
    public void setChanged() {}

    protected void loadAdditional(ValueInput input) {}

    protected void saveAdditional(ValueOutput output) {}

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector problems = new ProblemReporter.ScopedCollector(problemPath(), LogUtils.getLogger())) {
            TagValueOutput output = TagValueOutput.createWithContext(problems, registries);
            saveAdditional(output);
            return output.buildResult();
        }
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public ProblemReporter.PathElement problemPath() {
        return () -> "block entity at " + worldPosition.getX() + "," + worldPosition.getY() + "," + worldPosition.getZ();
    }
}
