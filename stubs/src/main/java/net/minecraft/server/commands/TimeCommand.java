// Stand-in for Minecraft's TimeCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** Vanilla's {@code /time add <ticks>}: moves every level's clock forward. */
public final class TimeCommand {
    private TimeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Plain tick counts only; vanilla reads a time argument that also accepts the d and s
        // units, as in 1d for 24000 ticks.
        dispatcher.register(Commands.literal("time")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("add")
                        .then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                                .executes(c -> addTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
    }

    private static int addTime(CommandSourceStack source, int ticks) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(level.getDayTime() + ticks); // the clock moves on, the game time does not
        }
        long dayTime = source.getServer().overworld().getOverworldClockTime() % 24000L;
        source.sendSuccess(() -> Component.literal("Set the time to " + dayTime), true);
        return (int) dayTime;
    }
}
