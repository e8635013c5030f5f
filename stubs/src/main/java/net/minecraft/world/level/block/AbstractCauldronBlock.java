// Stand-in for Minecraft's AbstractCauldronBlock.
package net.minecraft.world.level.block;

/**
 * Concrete here, with no interactions; Minecraft's is abstract.
 */
public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(Properties properties) {
        super(properties);
    }
}
