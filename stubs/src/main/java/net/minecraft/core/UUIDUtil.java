// Stand-in for Minecraft's UUIDUtil.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

/** Codecs for UUIDs. */
public final class UUIDUtil {
    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(UUIDUtil::fromInts, UUIDUtil::toInts);
    /** The dashed text form. */
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(UUIDUtil::fromString, UUID::toString);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    /**
     * Decodes a plain list of ints; Minecraft's CODEC uses an int stream, which NBT stores as an
     * int array rather than as a list of ints.
     */
    private static DataResult<UUID> fromInts(List<Integer> ints) {
        if (ints.size() != 4) return DataResult.error(() -> "UUID needs 4 ints, got " + ints.size());
        return DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL));
    }

    private static List<Integer> toInts(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }

    private static DataResult<UUID> fromString(String text) {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + text + ": " + e.getMessage());
        }
    }
}
