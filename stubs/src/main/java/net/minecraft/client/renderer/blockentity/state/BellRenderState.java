// Stand-in for Minecraft's BellRenderState.
package net.minecraft.client.renderer.blockentity.state;

/** What a bell is drawn from; the stand-in draws the body unmoved, so only the base state is kept. */
public class BellRenderState extends BlockEntityRenderState {
}
