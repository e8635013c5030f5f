package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import net.minecraft.network.chat.Component;

/**
 * The trade spot must be under a roof: the block above the anchor must not
 * see the sky.
 *
 * <p>Reads {@link ShopContext#level() the world directly} instead of the
 * context scan.
 */
public record CoveredCondition() implements ShopCondition {

    public static final String TYPE = "covered";

    /**
     * The condition has no parameters, so a single shared instance backs the unit codec.
     */
    public static final CoveredCondition INSTANCE = new CoveredCondition();
    public static final MapCodec<CoveredCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        // The position checked is the block above the anchor, not the anchor itself.
        return ConditionResult.of(!context.level().canSeeSky(context.anchor().above()));
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.covered");
    }
}
