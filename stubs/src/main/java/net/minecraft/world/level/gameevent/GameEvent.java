// Stand-in for Minecraft's GameEvent.
package net.minecraft.world.level.gameevent;

/** Something that happened in the world that listeners (sculk, wardens) may notice. */
public record GameEvent(String name) {
    public static final GameEvent BLOCK_OPEN = new GameEvent("block_open");
    public static final GameEvent BLOCK_CLOSE = new GameEvent("block_close");
}
