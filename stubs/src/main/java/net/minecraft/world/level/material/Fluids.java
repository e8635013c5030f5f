// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft, there is no flowing water or lava here.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", () -> Blocks.AIR.defaultBlockState());
    public static final Fluid WATER = new Fluid("water", () -> Blocks.WATER.defaultBlockState());
    public static final Fluid LAVA = new Fluid("lava", () -> Blocks.LAVA.defaultBlockState());

    private Fluids() {}
}
