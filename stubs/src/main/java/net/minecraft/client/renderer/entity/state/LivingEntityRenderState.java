// Stand-in for Minecraft's LivingEntityRenderState.
package net.minecraft.client.renderer.entity.state;

/** Render state of a living entity. */
public class LivingEntityRenderState extends EntityRenderState {
    public boolean isBaby;
}
