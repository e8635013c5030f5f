// Stand-in for Minecraft's BlockPosArgument.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A block position "x y z", each absolute or "~"-relative. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_LOADED =
            new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD =
            new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, refused when it is outside the world or not loaded. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        if (level.isOutsideBuildHeight(pos) || Math.abs(pos.getX()) > 30_000_000 || Math.abs(pos.getZ()) > 30_000_000) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        if (!level.isLoaded(pos)) {
            throw ERROR_NOT_LOADED.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // This stub parses only absolute and "~" coordinates, while vanilla also accepts local "^"
        // coordinates, taken from where the source faces.
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        expectSpace(reader);
        WorldCoordinate y = WorldCoordinate.parseInt(reader);
        expectSpace(reader);
        return new Coordinates(x, y, WorldCoordinate.parseInt(reader));
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw reader.error("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
    }
}
