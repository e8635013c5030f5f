// Stand-in for Minecraft's DeltaTracker.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    /** The stand-in draws frames right on a tick, so the tick is complete. */
    DeltaTracker ONE = paused -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
