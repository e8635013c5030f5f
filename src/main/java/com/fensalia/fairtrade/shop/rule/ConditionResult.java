package com.fensalia.fairtrade.shop.rule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The outcome of testing one condition.
 *
 * @param detail a readable detail line, or null
 * @param matches the blocks that were counted, if the condition counts blocks
 */
public record ConditionResult(boolean passed, @Nullable Component detail, List<BlockPos> matches) {

    public ConditionResult {
        // The matches list is copied so it cannot change after the result is built.
        matches = List.copyOf(matches);
    }

    public ConditionResult(boolean passed, @Nullable Component detail) {
        this(passed, detail, List.of());
    }

    public static ConditionResult of(boolean passed) {
        return new ConditionResult(passed, null);
    }
}
