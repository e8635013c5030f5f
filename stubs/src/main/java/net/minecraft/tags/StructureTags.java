// Stand-in for Minecraft's StructureTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The vanilla Structure tags the mod names; their members are bound in the registry from data. */
public final class StructureTags {
    public static final TagKey<Structure> VILLAGE = create("village");

    private StructureTags() {}

    private static TagKey<Structure> create(String name) {
        return TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
    }
}
