// Stand-in for Minecraft's TeleportCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Vanilla's {@code /tp <location>}: moves the player running it to the middle of that block. */
public final class TeleportCommand {
    private TeleportCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes block coordinates and needs them loaded; vanilla reads exact coordinates, centring
        // whole ones, and also accepts targets and rotation.
        dispatcher.register(Commands.literal("tp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", BlockPosArgument.blockPos())
                        .executes(c -> teleport(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "location")))));
    }

    private static int teleport(CommandSourceStack source, BlockPos pos) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        source.sendSuccess(() -> Component.literal("Teleported " + player.getName().getString() + " to " + pos.toShortString()), true);
        return 1;
    }
}
