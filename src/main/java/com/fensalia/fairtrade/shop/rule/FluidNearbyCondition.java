/*
 * Counts fluid blocks around a shop anchor. test() walks the context scan and keeps entries inside
 * radius and height whose fluid state is in the tag. It passes when their number reaches min,
 * returning their world positions as the matched blocks. scanRadius and scanHeight tell the
 * context how far the scan must reach.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

/**
 * "At least N blocks of a fluid are within the radius". Counts scanned
 * blocks whose fluid state is in the tag.
 */
public record FluidNearbyCondition(
        TagKey<Fluid> fluid,
        int radius,
        int height,
        int min,
        Optional<String> label) implements ShopCondition {

    public static final String TYPE = "fluid_nearby";

    /**
     * Omitting fluid uses the water tag. Out-of-range radius, height or min values fail decoding.
     */
    public static final MapCodec<FluidNearbyCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            TagKey.hashedCodec(Registries.FLUID).optionalFieldOf("fluid", FluidTags.WATER)
                    .forGetter(FluidNearbyCondition::fluid),
            Codec.intRange(1, 8).optionalFieldOf("radius", 4).forGetter(FluidNearbyCondition::radius),
            Codec.intRange(0, 4).optionalFieldOf("height", 2).forGetter(FluidNearbyCondition::height),
            Codec.intRange(1, 4096).optionalFieldOf("min", 1).forGetter(FluidNearbyCondition::min),
            Codec.STRING.optionalFieldOf("label").forGetter(FluidNearbyCondition::label)
    ).apply(i, FluidNearbyCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        List<BlockPos> matches = new ArrayList<>();
        for (ShopContext.ScannedBlock found : context.scan()) {
            // Only scanned blocks are considered, so the anchor itself is never counted here. A
            // waterlogged block counts too, because only its fluid state is read.
            if (found.within(radius, height) && found.state().getFluidState().is(fluid)) {
                matches.add(found.pos(context.anchor()));
            }
        }
        return new ConditionResult(
                matches.size() >= min,
                ServerText.tr("fairtrade.detail.count", matches.size(), min),
                matches
        );
    }

    @Override
    public Component describe() {
        // Without a label, the tag id is shown with a leading "#", the same way tags are written
        // in block lists.
        Component what = label.map(key -> (Component) ServerText.tr(key))
                .orElseGet(() -> Component.literal("#" + fluid.location()));
        return ServerText.tr("fairtrade.condition.fluid_nearby", what, radius);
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
