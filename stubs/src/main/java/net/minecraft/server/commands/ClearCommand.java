// Stand-in for Minecraft's ClearCommand.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Vanilla's {@code /clear}: empties the inventory of the player running it. */
public final class ClearCommand {
    private ClearCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("clear")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> clear(c.getSource())));
    }

    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Inventory inventory = player.getInventory();
        int removed = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            removed += inventory.getItem(slot).getCount();
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        // Reports success even when nothing was removed, unlike vanilla, which fails with "No
        // items were found on player" when the count is zero.
        int count = removed;
        source.sendSuccess(() -> Component.literal("Removed " + count + " item(s) from player " + player.getName().getString()), true);
        return count;
    }
}
