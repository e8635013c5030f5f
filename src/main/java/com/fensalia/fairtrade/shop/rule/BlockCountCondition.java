/*
 * Decides whether enough matching blocks surround a shop's anchor. test() checks the anchor block
 * in the world, then walks the context scan. It keeps entries inside radius and height that the
 * matcher accepts and, unless shared is set, that the shop owns as decoration. It then compares
 * the number of positions and of distinct block kinds with min and minDistinct. counts() answers
 * the reverse question used when claiming decoration, and scanRadius/scanHeight report how far the
 * context scan must reach.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "There are at least N blocks matching this, within a radius", optionally
 * with at least {@code min_distinct} different kinds of block among them.
 *
 * <p>Unless {@code shared} is set, only blocks the shop owns as its
 * decoration are counted.
 */
public record BlockCountCondition(
        BlockMatcher blocks,
        int radius,
        int height,
        int min,
        int minDistinct,
        Optional<String> label,
        boolean shared) implements ShopCondition {

    public static final String TYPE = "block_count";
    public static final int MAX_RADIUS = 8;
    public static final int MAX_HEIGHT = 4;

    /**
     * Out-of-range values fail decoding rather than being clamped. Omitted fields take the
     * defaults shown, so {"blocks": "minecraft:candle"} gives radius 4, height 3, min 1, no
     * distinct requirement and owned blocks only.
     */
    public static final MapCodec<BlockCountCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockMatcher.CODEC.fieldOf("blocks").forGetter(BlockCountCondition::blocks),
            Codec.intRange(1, MAX_RADIUS).optionalFieldOf("radius", 4).forGetter(BlockCountCondition::radius),
            Codec.intRange(0, MAX_HEIGHT).optionalFieldOf("height", 3).forGetter(BlockCountCondition::height),
            Codec.intRange(1, 4096).optionalFieldOf("min", 1).forGetter(BlockCountCondition::min),
            Codec.intRange(0, 256).optionalFieldOf("min_distinct", 0).forGetter(BlockCountCondition::minDistinct),
            Codec.STRING.optionalFieldOf("label").forGetter(BlockCountCondition::label),
            Codec.BOOL.optionalFieldOf("shared", false).forGetter(BlockCountCondition::shared)
    ).apply(i, BlockCountCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        List<BlockPos> matches = new ArrayList<>();
        Set<Block> distinct = new HashSet<>();

        // The anchor block itself may be a match.
        BlockState own = context.level().getBlockState(context.anchor());
        // The anchor skips the radius, height and ownership tests, so it counts even when shared
        // is false.
        if (blocks.matches(own)) {
            matches.add(context.anchor());
            distinct.add(own.getBlock());
        }

        for (ShopContext.ScannedBlock found : context.scan()) {
            if (found.within(radius, height) && blocks.matches(found.state())
                    && (shared || context.ownsDecoration(found.pos(context.anchor())))) {
                matches.add(found.pos(context.anchor()));
                distinct.add(found.state().getBlock());
            }
        }

        int count = matches.size();
        // Both thresholds must hold. With min 3 and min_distinct 2, the anchor plus two scanned
        // candles give count 3 but only one distinct kind, so the test fails.
        boolean passed = count >= min && distinct.size() >= minDistinct;
        Component detail = minDistinct > 0
                ? ServerText.tr("fairtrade.detail.count_distinct", count, min, distinct.size(), minDistinct)
                : ServerText.tr("fairtrade.detail.count", count, min);
        return new ConditionResult(passed, detail, matches);
    }

    @Override
    public Component describe() {
        Component what = label.map(key -> (Component) ServerText.tr(key)).orElseGet(blocks::describe);
        return ServerText.tr("fairtrade.condition.block_count", what, radius);
    }

    @Override
    public boolean counts(int dx, int dy, int dz, BlockState state) {
        // The anchor is counted by test() but is never claimed by this rule.
        boolean anchor = dx == 0 && dy == 0 && dz == 0;
        // Wrapping the offset in a ScannedBlock reuses the same within(radius, height) check as
        // test(), so the claimed area is the counting area without the anchor.
        return !anchor && new ShopContext.ScannedBlock(dx, dy, dz, state).within(radius, height)
                && blocks.matches(state);
    }

    @Override
    public int scanRadius() {
        return radius;
    }

    @Override
    public int scanHeight() {
        return height;
    }
}
