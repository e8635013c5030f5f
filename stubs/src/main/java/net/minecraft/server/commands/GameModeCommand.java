// Stand-in for Minecraft's GameModeCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Vanilla's {@code /gamemode creative|survival} for the running player: creative is the instabuild ability. */
public final class GameModeCommand {
    private GameModeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("creative").executes(c -> set(c.getSource(), c.getSource().getPlayerOrException(), "creative")))
                .then(Commands.literal("survival").executes(c -> set(c.getSource(), c.getSource().getPlayerOrException(), "survival"))));
    }

    private static int set(CommandSourceStack source, ServerPlayer player, String mode) {
        // Only flips instabuild; vanilla changes the game type, with its other abilities, and
        // fails when the mode is already set.
        player.getAbilities().instabuild = mode.equals("creative");
        source.sendSuccess(() -> Component.literal("Set own game mode to " + mode), true);
        return 1;
    }
}
