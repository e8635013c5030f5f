package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "The floor has been built": at least a fraction of the floor within the
 * radius is not natural ground, or is covered by carpet.
 *
 * <p>What counts as natural ground is a block tag of its own, so datapacks
 * can change it.
 */
public record FloorCondition(int radius, double minFraction, BlockMatcher natural) implements ShopCondition {

    public static final String TYPE = "floor";

    /**
     * The default is parsed once at class load; getOrThrow fails class initialisation if the
     * literal id were malformed.
     */
    private static final BlockMatcher NATURAL_GROUND = BlockMatcher.parse(List.of("#fairtrade:natural_ground")).getOrThrow();

    public static final MapCodec<FloorCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 8)
                    .optionalFieldOf("radius", 3).forGetter(FloorCondition::radius),
            Codec.doubleRange(0.0, 1.0)
                    .optionalFieldOf("min_fraction", 0.7).forGetter(FloorCondition::minFraction),
            BlockMatcher.CODEC.optionalFieldOf("natural", NATURAL_GROUND).forGetter(FloorCondition::natural)
    ).apply(i, FloorCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        ServerLevel level = context.level();
        BlockPos anchor = context.anchor();

        int ground = 0;
        int built = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // This keeps the sample circular. At radius 3 the circle holds 29 of the 49 square
                // cells.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // The floor is the layer one block below the anchor.
                BlockPos below = anchor.offset(dx, -1, dz);
                BlockState floor = level.getBlockState(below);
                // Air and fluids are not ground.
                if (floor.isAir() || !floor.getFluidState().isEmpty()) {
                    continue;
                }
                ground++;
                // Carpet on top counts as built even over natural ground.
                if (!natural.matches(floor) || level.getBlockState(below.above()).is(BlockTags.WOOL_CARPETS)) {
                    built++;
                }
            }
        }

        // With no ground cells the condition always fails. Otherwise the requirement is rounded
        // up: 29 cells at 0.7 need ceil(20.3) = 21 built.
        boolean passed = ground > 0 && built >= Math.ceil(minFraction * ground);
        // The displayed percent is rounded and can read the same as the target even when the
        // rounded-up count was missed.
        int percent = ground > 0 ? Math.round(100f * built / ground) : 0;
        return new ConditionResult(
                passed,
                ServerText.tr("fairtrade.detail.floor", percent + "%", Math.round(minFraction * 100) + "%"),
                List.of()
        );
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.floor", radius);
    }
}
