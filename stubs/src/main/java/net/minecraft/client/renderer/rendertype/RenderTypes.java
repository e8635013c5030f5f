// Stand-in for Minecraft's RenderTypes.
package net.minecraft.client.renderer.rendertype;

/** The render types the mod names. */
public final class RenderTypes {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }
}
