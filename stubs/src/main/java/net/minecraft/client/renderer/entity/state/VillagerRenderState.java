// Stand-in for Minecraft's VillagerRenderState.
package net.minecraft.client.renderer.entity.state;

/** Render state of a villager. */
public class VillagerRenderState extends HoldingEntityRenderState {
}
