// Stand-in for Minecraft's WorldCoordinate.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: a number, or "~" with an optional offset from the source's position. */
public record WorldCoordinate(boolean relative, double value) {
    public double get(double origin) {
        return relative ? origin + value : value;
    }

    /**
     * Vanilla rejects a leading '^' with a mixed-coordinates error; here readInt fails on it as a
     * plain syntax error.
     */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw reader.error("Expected a coordinate");
        }
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new WorldCoordinate(true, 0);
            }
            return new WorldCoordinate(true, reader.readDouble());
        }
        return new WorldCoordinate(false, reader.readInt());
    }
}
