// Stand-in for Minecraft's Unit.
package net.minecraft.util;

/** The one value of a type that carries nothing. */
public enum Unit {
    INSTANCE
}
