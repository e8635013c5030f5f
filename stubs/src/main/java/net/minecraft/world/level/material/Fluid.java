// Stand-in for Minecraft's Fluid.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of fluid, with the block it stands as. */
public class Fluid {
    final String name;
    private final java.util.function.Supplier<BlockState> block;

    Fluid(String name, java.util.function.Supplier<BlockState> block) {
        this.name = name;
        this.block = block;
    }

    public FluidState defaultFluidState() { return new FluidState(this); }

    BlockState createLegacyBlock() { return block.get(); }

    @Override
    public String toString() { return name; }
}
