// Stand-in for Minecraft's Abilities.
package net.minecraft.world.entity.player;

/** What a player's game mode lets them do. */
public class Abilities {
    public boolean instabuild;
}
