// Stand-in for Minecraft's CustomData.
package net.minecraft.world.item.component;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.codec.StreamCodec;

/** An item's free-form tag; holds its own copy. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = StreamCodec.of(
            (buf, data) -> {
                try {
                    NbtIo.write(data.tag, new ByteBufOutputStream(buf));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            buf -> {
                try {
                    // Reads with no heap limit, while Minecraft's codec decodes the tag under a
                    // size quota.
                    return new CustomData(NbtIo.read(new ByteBufInputStream(buf), NbtAccounter.unlimitedHeap()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData other && tag.equals(other.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
