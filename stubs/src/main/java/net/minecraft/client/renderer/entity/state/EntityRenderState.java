// Stand-in for Minecraft's EntityRenderState.
package net.minecraft.client.renderer.entity.state;

/** What an entity is drawn from, copied out of it each frame. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords = 0xF000F0;
}
