// Stand-in for Minecraft's NbtUtils.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Tag helpers. */
public final class NbtUtils {
    private NbtUtils() {}

    /** A block state from {@code {Name: "...", Properties: {...}}}; unknown blocks give air, unknown properties are skipped. */
    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        // A Name that is not a valid identifier gives air here, where Minecraft parses it strictly
        // and throws.
        Identifier id = tag.getString("Name").map(Identifier::tryParse).orElse(null);
        Block block = id == null ? null : blocks.getOptional(id).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (String name : properties.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            Optional<String> value = properties.getString(name);
            if (property != null && value.isPresent()) state = setValue(state, property, value.get());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public static int getDataVersion(CompoundTag tag, int fallback) {
        return tag.getIntOr("DataVersion", fallback);
    }
}
