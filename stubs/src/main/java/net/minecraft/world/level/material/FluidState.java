// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block, if any (source blocks only). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY);
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    /** The vanilla fluid tags are named after their fluid: #water holds water, #lava holds lava. */
    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && tag.location().getNamespace().equals("minecraft") && tag.location().getPath().equals(fluid.name);
    }

    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(); }
}
