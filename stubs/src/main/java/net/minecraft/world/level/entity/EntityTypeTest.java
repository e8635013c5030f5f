// Stand-in for Minecraft's EntityTypeTest.
package net.minecraft.world.level.entity;

import org.jspecify.annotations.Nullable;

/** Picks the entities of one type out of a base type (EntityType implements it). */
public interface EntityTypeTest<B, T extends B> {
    @Nullable T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
