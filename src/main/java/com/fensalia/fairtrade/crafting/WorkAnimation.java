package com.fensalia.fairtrade.crafting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * The work swing, broadcast as an entity event.
 */
public final class WorkAnimation {
    /** Entity event id of the work swing. */
    public static final byte BLOW = 101;

    /** The length of the swing, in ticks. */
    public static final int BLOW_TICKS = 8;

    /**
     * Holds constants and one static call only, so it is never instantiated.
     */
    private WorkAnimation() {}

    /**
     * Broadcasts the swing to the clients that see the villager.
     */
    public static void swing(final ServerLevel level, final Villager villager) {
        // Only the event id is sent; clients that see the villager play the swing themselves.
        level.broadcastEntityEvent(villager, BLOW);
    }
}
