// Stand-in for Minecraft's PublishCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Vanilla's {@code /publish}: opens the integrated server to LAN (the server is then no longer solo). */
public final class PublishCommand {
    /**
     * A fixed port; vanilla picks a free port when given no arguments, and also accepts port,
     * commands and game mode arguments.
     */
    private static final int PORT = 25565;

    private PublishCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("publish")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> publish(c.getSource())));
    }

    private static int publish(CommandSourceStack source) {
        if (source.getServer().isPublished() || !source.getServer().publishServer(PORT)) {
            source.sendFailure(Component.literal("Unable to host local game"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Local game hosted on port " + PORT), true);
        return PORT;
    }
}
