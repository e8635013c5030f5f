package com.fensalia.fairtrade.network;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A drawn signature, packed into ints: one coder for every paper that carries one.
 *
 * The signing area is {@value #WIDTH}x{@value #HEIGHT}, so a coordinate takes 8 bits
 * and a point takes one int. The {@link #STROKE} bit marks a point that opens a new
 * stroke rather than continuing one.
 */
public final class Signature {

    /**
     * Both sizes fit in 8 bits, which is why point() gives each coordinate one byte.
     */
    public static final int WIDTH = 140;
    public static final int HEIGHT = 34;

    /**
     * Bit 16 sits just above the two coordinate bytes, so it never overlaps x or y.
     */
    public static final int STROKE = 0x10000;
    public static final int MAX_POINTS = 800;

    /**
     * VarInt encoding keeps points small on the wire: a point without the stroke bit needs at most
     * three bytes.
     */
    public static final StreamCodec<ByteBuf, List<Integer>> CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_POINTS));

    private Signature() {
    }

    public static int point(int x, int y, boolean stroke) {
        // The coordinates are not masked, so x or y outside 0 to 255 spills into other bits;
        // valid() rejects such points. For example point(3, 5, true) is 0x10305.
        return (stroke ? STROKE : 0) | (x << 8) | y;
    }

    public static int x(int point) {
        return (point >> 8) & 0xFF;
    }

    public static int y(int point) {
        return point & 0xFF;
    }

    public static boolean startsStroke(int point) {
        return (point & STROKE) != 0;
    }

    /** Non-empty, within the point limit, opening with a stroke, and every point inside the area. */
    public static boolean valid(List<Integer> signature) {
        if (signature.isEmpty()) {
            return false;
        }
        if (signature.size() > MAX_POINTS || !startsStroke(signature.get(0))) {
            return false;
        }
        for (int point : signature) {
            // Any bit above the stroke flag rejects the point, as do coordinates at or past the
            // area's edge.
            if ((point & ~(STROKE | 0xFFFF)) != 0 || x(point) >= WIDTH || y(point) >= HEIGHT) {
                return false;
            }
        }
        return true;
    }

    /** The signature as an int array for storage; empty when invalid. */
    public static int[] stored(List<Integer> signature) {
        // An invalid signature is stored as an empty array rather than partly kept.
        return valid(signature) ? signature.stream().mapToInt(Integer::intValue).toArray() : new int[0];
    }

    public static List<Integer> read(int[] stored) {
        List<Integer> signature = Arrays.stream(stored).boxed().toList();
        // Stored data is checked again on read, so a bad array gives an empty signature.
        return valid(signature) ? signature : List.of();
    }
}
