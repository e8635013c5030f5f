// Stand-in for Minecraft's EntityEvent.
package net.minecraft.world.entity;

/** Event ids sent with ServerLevel.broadcastEntityEvent. */
public final class EntityEvent {
    public static final byte VILLAGER_HAPPY = 14;

    private EntityEvent() {}
}
