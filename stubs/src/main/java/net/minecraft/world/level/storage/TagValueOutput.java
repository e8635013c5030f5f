// Stand-in for Minecraft's TagValueOutput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueOutput that writes into a CompoundTag. */
public class TagValueOutput implements ValueOutput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueOutput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter problems, HolderLookup.Provider registries) {
        return new TagValueOutput(registries.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    @Override
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }

    @Override
    public void putInt(String key, int value) { tag.putInt(key, value); }

    @Override
    public void putString(String key, String value) { tag.putString(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // A failed encode is dropped silently here; vanilla reports it to the ProblemReporter,
        // which createWithContext ignores.
        codec.encodeStart(ops, value).result().ifPresent(encoded -> tag.put(key, encoded));
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(ops, child);
    }

    public CompoundTag buildResult() { return tag; }
}
