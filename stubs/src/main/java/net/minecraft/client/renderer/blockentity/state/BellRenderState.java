// Stand-in for Minecraft's BellRenderState.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.Direction;
import org.jspecify.annotations.Nullable;

/** What a bell is drawn from: how long it has been ringing and which way it swings. */
public class BellRenderState extends BlockEntityRenderState {
    public float ticks;
    public @Nullable Direction shakeDirection;
}
