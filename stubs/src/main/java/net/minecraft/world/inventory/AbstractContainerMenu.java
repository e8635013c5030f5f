// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** A menu the player has open, known to both sides by its container id. */
public abstract class AbstractContainerMenu {
    private static int lastId;
    public final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    /** The id for the next menu opened. */
    public static int nextContainerId() { return lastId = lastId % 100 + 1; }

    /** Called when the menu is closed. */
    public void removed(Player player) {}
}
