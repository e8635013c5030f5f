// Stand-in for Minecraft's Rotation.
package net.minecraft.world.level.block;

import io.netty.buffer.ByteBuf;
import java.util.Locale;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** A turn about the vertical axis in quarter steps. */
public enum Rotation implements StringRepresentable {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public static final StreamCodec<ByteBuf, Rotation> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(i -> values()[i & 3], Rotation::ordinal);

    /** This turn followed by {@code other}. */
    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) & 3]; }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        int turned = (direction.get2DDataValue() + ordinal()) & 3;
        for (Direction candidate : Direction.values()) {
            if (candidate.getAxis() != Direction.Axis.Y && candidate.get2DDataValue() == turned) return candidate;
        }
        return direction;
    }

    /** Turns a value out of {@code steps} steps per full circle (e.g. a sign's 16 rotations). */
    public int rotate(int value, int steps) { return Math.floorMod(value + ordinal() * steps / 4, steps); }

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
