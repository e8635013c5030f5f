/*
 * Decides whether a shop is decorated enough by counting how many different block kinds it owns
 * near the anchor. The test walks the context's shared scan once, drops blocks outside this
 * condition's own radius and height or matched by the ignore list, and keeps the block kinds at
 * positions the shop owns. It passes when the number of distinct kinds reaches the minimum.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

/**
 * Counts the distinct decoration block kinds owned by the shop within
 * {@code radius}; passes when at least {@code min} kinds are found.
 */
public record VarietyCondition(int radius, int height, int min, BlockMatcher ignored) implements ShopCondition {

    public static final String TYPE = "variety";

    /** Blocks that do not count as decoration by default. */
    private static final BlockMatcher NOT_DECORATION = BlockMatcher.parse(List.of("#fairtrade:not_decoration")).getOrThrow();

    /**
     * Omitted fields fall back to a radius of 5, a height of 3 and a minimum of 8 kinds, and to
     * ignoring the not_decoration tag. Values outside 1–8, 0–4 and 1–256 fail to parse.
     */
    public static final MapCodec<VarietyCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 8).optionalFieldOf("radius", 5).forGetter(VarietyCondition::radius),
            Codec.intRange(0, 4).optionalFieldOf("height", 3).forGetter(VarietyCondition::height),
            Codec.intRange(1, 256).optionalFieldOf("min", 8).forGetter(VarietyCondition::min),
            BlockMatcher.CODEC.optionalFieldOf("ignored", NOT_DECORATION).forGetter(VarietyCondition::ignored)
    ).apply(i, VarietyCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        // A set counts kinds, not blocks, so four oak stairs and one lantern make 2.
        Set<Block> kinds = new HashSet<>();
        for (var scanned : context.scan()) {
            // The shared scan can reach farther than this condition, because the rule scans as far
            // as its largest condition needs.
            if (!scanned.within(radius, height) || ignored.matches(scanned.state())) {
                continue;
            }
            if (context.ownsDecoration(scanned.pos(context.anchor()))) {
                kinds.add(scanned.state().getBlock());
            }
        }
        // The detail shows both numbers, so 7 kinds against a minimum of 8 fails and reports 7 of
        // 8.
        return new ConditionResult(kinds.size() >= min,
                ServerText.tr("fairtrade.detail.kinds", kinds.size(), min), List.of());
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.variety", radius);
    }

    /**
     * Together with the height, this feeds the rule-wide maximum that sets how far the shared scan
     * reaches.
     */
    @Override
    public int scanRadius() {
        return radius;
    }

    @Override
    public int scanHeight() {
        return height;
    }
}
