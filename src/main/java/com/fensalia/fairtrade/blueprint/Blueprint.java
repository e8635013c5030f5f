package com.fensalia.fairtrade.blueprint;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * A loaded blueprint: its metadata, its block shape and an optional
 * workstation position inside that shape.
 */
public record Blueprint(
    Identifier id, String name, String author, Optional<Identifier> profession, int tier, boolean own,
    BlueprintShape shape,
    Optional<BlockPos> workstation
) {
}
