// Stand-in for Minecraft's DeOpCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/** Vanilla's {@code /deop <player>}: the player loses operator permissions. */
public final class DeOpCommand {
    private DeOpCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deop")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", EntityArgument.player())
                        .executes(c -> deop(c.getSource(), EntityArgument.getPlayer(c, "targets")))));
    }

    private static int deop(CommandSourceStack source, ServerPlayer player) {
        // Always succeeds for one online player; vanilla takes profiles, edits the ops list and
        // fails if the player was not an operator.
        player.setPermissions(PermissionSet.NO_PERMISSIONS);
        source.getServer().getCommands().sendCommands(player);
        source.sendSuccess(() -> Component.literal("Made " + player.getScoreboardName() + " no longer a server operator"), true);
        return 1;
    }
}
