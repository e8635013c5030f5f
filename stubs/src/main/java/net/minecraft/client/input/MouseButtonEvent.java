// Stand-in for Minecraft's MouseButtonEvent.
package net.minecraft.client.input;

/** A mouse button going down or up at a position in GUI coordinates. */
public record MouseButtonEvent(double x, double y, int button) {
}
