// Stand-in for Minecraft's StructureTemplate.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jspecify.annotations.Nullable;

/** A copied box of blocks, saved in the vanilla structure NBT layout (size, palette, blocks). */
public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;
    private String author = "?";

    private record BlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}

    public void setAuthor(String author) { this.author = author; }

    /** Copies the box at {@code corner}, leaving out the blocks in {@code ignore}. Entities are never copied here. */
    public void fillFromWorld(Level level, BlockPos corner, Vec3i size, boolean withEntities, List<Block> ignore) {
        this.size = size;
        this.blocks.clear();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockPos at = corner.offset(x, y, z);
                    BlockState state = level.getBlockState(at);
                    if (ignore.contains(state.getBlock())) continue;
                    BlockEntity blockEntity = level.getBlockEntity(at);
                    CompoundTag nbt = blockEntity == null ? null : blockEntity.saveWithoutMetadata(level.registryAccess());
                    // Minecraft sorts the copied blocks by y, x, z into full blocks, other blocks,
                    // then block entities; here they keep this x, y, z loop order.
                    blocks.add(new BlockInfo(new BlockPos(x, y, z), state, nbt));
                }
            }
        }
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (BlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", ints(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(stateTag(state));
        tag.put("size", ints(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", new ListTag());
        tag.putString("author", author);
        // Minecraft's save also writes a DataVersion entry, which this stub leaves out.
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CompoundTag stateTag(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property property : state.getProperties()) {
                properties.putString(property.getName(), property.getName(state.getValue(property)));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }
}
