package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The condition type registry: string id -> codec. Built-ins register here at
 * static init; other types are added through {@link #register}.
 */
public final class ConditionTypes {

    /**
     * The map is insertion-ordered, so the list of known types in error messages follows
     * registration order.
     */
    private static final Map<String, MapCodec<? extends ShopCondition>> TYPES = new LinkedHashMap<>();
    /**
     * The type name is validated before dispatch, so an unknown type reports every known id
     * instead of failing on a missing codec.
     */
    private static final Codec<String> TYPE_CODEC = Codec.STRING.<String>validate(type ->
            TYPES.containsKey(type)
                    ? DataResult.success(type)
                    : DataResult.error(() -> "Unknown shop condition type '" + type + "', known: " + TYPES.keySet()));

    /** A condition element: {@code {"type": "workstation", ...params}}. */
    public static final Codec<ShopCondition> CODEC = TYPE_CODEC.dispatch("type", ShopCondition::type, TYPES::get);

    /** The same dispatch on the outer level, where {@code type} is a sibling of the params. */
    public static final MapCodec<ShopCondition> MAP_CODEC = TYPE_CODEC.dispatchMap("type", ShopCondition::type, TYPES::get);

    static {
        // These run at class initialisation. The CODEC fields above look TYPES up lazily, so later
        // registrations are still seen.
        register("workstation", WorkstationCondition.CODEC);
        register(PoiNearbyCondition.TYPE, PoiNearbyCondition.CODEC);
        register(BlockCountCondition.TYPE, BlockCountCondition.CODEC);
        register(FluidNearbyCondition.TYPE, FluidNearbyCondition.CODEC);
        register(CoveredCondition.TYPE, CoveredCondition.CODEC);
        register(LightCondition.TYPE, LightCondition.CODEC);
        register(FloorCondition.TYPE, FloorCondition.CODEC);
        register("variety", VarietyCondition.CODEC);
        register(EnclosureCondition.TYPE, EnclosureCondition.CODEC);
        register("village_house", VillageHouseCondition.CODEC);
    }

    private ConditionTypes() {
    }

    /**
     * Adds a condition type; registering an id twice throws.
     */
    public static void register(String type, MapCodec<? extends ShopCondition> codec) {
        // The first registration wins; a second one with the same id throws instead of replacing
        // it.
        if (TYPES.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Duplicate shop condition type " + type);
        }
    }
}
