/*
 * Checks that a point of interest of one type lies within a radius of the shop anchor. test()
 * builds a registry key from the configured id and asks the level's POI manager for the closest
 * match. On success it returns the rounded distance and the POI position as the single matched
 * block. poiName() builds the display name used by describe().
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;

/**
 * A point of interest of the given type is within radius blocks. The default
 * is the meeting point (a bell).
 *
 * <p>Unlike the context blocks, this is queried live from the level's POI
 * manager; {@code poi} accepts any {@link PoiType} id.
 */
public record PoiNearbyCondition(Identifier poi, int radius) implements ShopCondition {

    public static final String TYPE = "poi_nearby";

    public static final int DEFAULT_RADIUS = 80;
    public static final Identifier MEETING = Identifier.withDefaultNamespace("meeting");

    public static final MapCodec<PoiNearbyCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.optionalFieldOf("poi", MEETING).forGetter(PoiNearbyCondition::poi),
            Codec.intRange(1, 256).optionalFieldOf("radius", DEFAULT_RADIUS).forGetter(PoiNearbyCondition::radius)
    ).apply(i, PoiNearbyCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, poi);
        BlockPos anchor = context.anchor();
        Optional<BlockPos> found = context.level().getPoiManager()
                .findClosest(type -> type.is(key), anchor, radius, PoiManager.Occupancy.ANY);

        // An id with no registered POI type is not rejected at decode time. It simply never
        // matches and ends up here.
        if (found.isEmpty()) {
            return new ConditionResult(false, ServerText.tr("fairtrade.detail.poi.not_found"));
        }
        // Straight-line distance rounded to whole blocks: for example, a squared distance of 50
        // becomes 7.
        int distance = (int) Math.round(Math.sqrt(found.get().distSqr(anchor)));
        return new ConditionResult(
                true,
                ServerText.tr("fairtrade.detail.poi.found", distance),
                List.of(found.get())
        );
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.poi_nearby", poiName(poi), radius);
    }

    static Component poiName(Identifier id) {
        // For minecraft:meeting the key is fairtrade.poi.minecraft.meeting. When ServerText has no
        // fallback text for it, the raw id string is shown instead.
        String key = "fairtrade.poi." + id.getNamespace() + "." + id.getPath();
        String fallback = ServerText.fallback(key);
        return Component.translatableWithFallback(key, fallback != null ? fallback : id.toString());
    }
}
