// Stand-in for Minecraft's Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.GameHooks;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ClearCommand;
import net.minecraft.server.commands.DeOpCommand;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.PublishCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

/** The server's command tree: vanilla's {@code time}, {@code tp}, {@code clear} and {@code gamemode} plus whatever the loader registers. */
public class Commands {
    public static final Permission LEVEL_GAMEMASTERS = Permissions.COMMANDS_GAMEMASTER;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        TimeCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
        ClearCommand.register(dispatcher);
        PublishCommand.register(dispatcher);
        DeOpCommand.register(dispatcher);
        GameModeCommand.register(dispatcher);
        GameHooks.get().registerCommands(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(Permission permission) {
        return source -> source.hasPermission(permission);
    }

    /** Runs a command line (one leading "/" is dropped); errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // As vanilla: up to 10 characters before the error, the rest, then the marker.
                int at = Math.min(e.getInput().length(), e.getCursor());
                source.sendFailure(Component.literal((at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10), at)
                        + e.getInput().substring(at) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        }
    }

    /** The client shares this process and this dispatcher, so there is no tree to send. */
    public void sendCommands(ServerPlayer player) {
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
