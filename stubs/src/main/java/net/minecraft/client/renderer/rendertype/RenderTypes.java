// Stand-in for Minecraft's RenderTypes.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The render types the mod names. */
public final class RenderTypes {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    /** Break-progress cracks drawn with the given texture over a model. */
    public static RenderType crumbling(Identifier texture) {
        return new RenderType("crumbling " + texture);
    }
}
