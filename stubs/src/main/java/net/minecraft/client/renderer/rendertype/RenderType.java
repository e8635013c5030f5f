// Stand-in for Minecraft's RenderType.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing submitted geometry. */
public record RenderType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
