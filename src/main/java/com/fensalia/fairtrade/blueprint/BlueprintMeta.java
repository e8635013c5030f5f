/*
 * Holds a blueprint's optional notes and the codec that reads them from JSON; a missing field is
 * empty, and tier must be 1 to 3, defaulting to 3.
 */
package com.fensalia.fairtrade.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A blueprint's short notes file (Name.json beside the blueprint), every field optional. */
public record BlueprintMeta(
        Optional<String> name, Optional<String> author, Optional<Identifier> profession, int tier) {

    /**
     * Used as the fallback whenever notes are missing or unreadable; its tier of 3 matches the
     * codec default.
     */
    public static final BlueprintMeta NONE =
            new BlueprintMeta(Optional.empty(), Optional.empty(), Optional.empty(), 3);

    /**
     * A tier outside 1 to 3 is a parse error, not a clamped value.
     */
    public static final Codec<BlueprintMeta> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf("name").forGetter(BlueprintMeta::name),
                    Codec.STRING.optionalFieldOf("author").forGetter(BlueprintMeta::author),
                    Identifier.CODEC.optionalFieldOf("profession").forGetter(BlueprintMeta::profession),
                    Codec.intRange(1, 3)
                            .optionalFieldOf("tier", 3)
                            .forGetter(BlueprintMeta::tier))
            .apply(instance, BlueprintMeta::new));
}
