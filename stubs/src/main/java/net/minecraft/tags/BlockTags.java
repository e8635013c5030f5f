// Stand-in for Minecraft's BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The vanilla Block tags the mod names; their members are bound in the registry from data. */
public final class BlockTags {
    public static final TagKey<Block> ANVIL = create("anvil");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> CANDLES = create("candles");
    public static final TagKey<Block> CHAINS = create("chains");
    public static final TagKey<Block> CROPS = create("crops");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> FIRE = create("fire");
    public static final TagKey<Block> IMPERMEABLE = create("impermeable");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Block> WOODEN_FENCES = create("wooden_fences");
    public static final TagKey<Block> WOODEN_SHELVES = create("wooden_shelves");
    public static final TagKey<Block> WOODEN_TRAPDOORS = create("wooden_trapdoors");
    public static final TagKey<Block> WOOL = create("wool");
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
