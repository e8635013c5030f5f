package com.fensalia.fairtrade.shop.rule;

import com.fensalia.fairtrade.shop.ShopContext;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One condition of a shop rule. The type is a simple string id
 * ("workstation", "village_house", ...) registered in {@link ConditionTypes}.
 *
 * Addons add new condition types like this:
 * <pre>{@code
ConditionTypes.register("my_hearth", MyCondition.CODEC);
 * }</pre>
 */
public interface ShopCondition {

    String type();

    /**
     * Tests the condition against the shop's current surroundings.
     */
    ConditionResult test(ShopContext context);

    /**
     * Describes this condition as a rule for display.
     */
    Component describe();

    /** The horizontal radius of the context scan this condition needs. */
    default int scanRadius() {
        // Conditions that read the world directly keep the default of 0 so they do not enlarge the
        // shared scan.
        return 0;
    }

    /** The vertical range of the context scan this condition needs. */
    default int scanHeight() {
        return 0;
    }

    /**
     * Whether the block at this offset from the anchor is claimed by this
     * rule as its own decoration.
     *
     * @param dx x offset from the anchor
     * @param dy y offset from the anchor
     * @param dz z offset from the anchor
     */
    default boolean counts(int dx, int dy, int dz, BlockState state) {
        // By default a condition claims no blocks; only block-counting rules override this.
        return false;
    }
}
