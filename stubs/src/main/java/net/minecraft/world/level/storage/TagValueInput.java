// Stand-in for Minecraft's TagValueInput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput that reads from a CompoundTag. */
public class TagValueInput implements ValueInput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter problems, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(registries.createSerializationContext(NbtOps.INSTANCE), tag);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }

    @Override
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }

    @Override
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(ops, value).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(child -> new TagValueInput(ops, child));
    }
}
