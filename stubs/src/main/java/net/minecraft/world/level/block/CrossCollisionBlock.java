// Stand-in for Minecraft's CrossCollisionBlock.
package net.minecraft.world.level.block;

/**
 * Carries no side-connection or waterlogged properties, unlike Minecraft's.
 */
public class CrossCollisionBlock extends Block {
    public CrossCollisionBlock(Properties properties) {
        super(properties);
    }
}
