/*
 * Compares the light level at the trade spot with a threshold. test() asks the context for the
 * light there, passing true when only block light is wanted, and puts the measured level in the
 * detail. describe() picks a different text key for each source.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The stall must be lit: the light at the trade spot is at least
 * {@code min}.
 */
public record LightCondition(int min, LightCondition.Source source) implements ShopCondition {

    public static final String TYPE = "light";

    /**
     * Values outside 0 to 15 fail decoding, and an omitted source means block light only.
     */
    public static final MapCodec<LightCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(0, 15).optionalFieldOf("min", 8).forGetter(LightCondition::min),
            Source.CODEC.optionalFieldOf("source", Source.BLOCK).forGetter(LightCondition::source)
    ).apply(i, LightCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        int light = context.tradeSpotLight(source == Source.BLOCK);
        // The detail shows only the measured level, while the pass flag uses min. A level of 7
        // against the default min of 8 therefore fails.
        return new ConditionResult(light >= min, ServerText.tr("fairtrade.detail.light", light));
    }

    @Override
    public Component describe() {
        return ServerText.tr(source == Source.BLOCK ? "fairtrade.condition.light.block" : "fairtrade.condition.light.any", min);
    }

    /**
     * What the light is measured on: block light only, or any light
     * including the sky.
     */
    public enum Source implements StringRepresentable {
        BLOCK("block"),
        ANY("any");

        /**
         * Decodes and encodes the serialized names "block" and "any", not the enum constant names.
         */
        public static final Codec<Source> CODEC = StringRepresentable.fromEnum(Source::values);

        private final String name;

        Source(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
