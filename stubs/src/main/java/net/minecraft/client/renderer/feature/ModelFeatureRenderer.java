// Stand-in for Minecraft's ModelFeatureRenderer.
package net.minecraft.client.renderer.feature;

/** Draws submitted models; the stand-in only keeps the type for its nested crumbling overlay. */
public class ModelFeatureRenderer {
    /** How far a block is broken; the stand-in breaks nothing on the client, so none is ever made. */
    public record CrumblingOverlay() {}
}
