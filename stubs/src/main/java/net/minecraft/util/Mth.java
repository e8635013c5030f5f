// Stand-in for Minecraft's Mth.
package net.minecraft.util;

/** Small maths helpers. */
public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2);

    private Mth() {}

    /**
     * Exact here, unlike Minecraft, which reads a lookup table.
     */
    public static float sin(float value) { return (float) Math.sin(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
