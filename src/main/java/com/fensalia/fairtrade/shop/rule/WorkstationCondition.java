/*
 * Checks the state of the villager's workstation as the shop context reports it. Only a claimed
 * workstation passes. A missing one and an unclaimed one each fail with their own message.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import net.minecraft.network.chat.Component;

/**
 * Requires the villager's workstation to be present and claimed.
 */
public record WorkstationCondition() implements ShopCondition {

    public static final String TYPE = "workstation";

    public static final WorkstationCondition INSTANCE = new WorkstationCondition();

    /**
     * The condition has no settings, so its JSON needs only its type.
     */
    public static final MapCodec<WorkstationCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        // The switch expression has no default, so adding a new workstation state stops
        // compilation until the new state is handled here.
        return switch (context.workstation()) {
            case CLAIMED -> ConditionResult.of(true);
            case UNCLAIMED -> new ConditionResult(false,
                    ServerText.tr("fairtrade.detail.workstation.unclaimed"));
            case MISSING -> new ConditionResult(false,
                    ServerText.tr("fairtrade.detail.workstation.missing"));
        };
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.workstation");
    }
}
