// Stand-in for Minecraft's PoiTypes.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla points of interest (job sites, beds, bells), registered into {@link BuiltInRegistries#POINT_OF_INTEREST_TYPE}. */
public final class PoiTypes {
    /**
     * Job sites hold only each block's default state here, where Minecraft lists every state of
     * the block; the match test below still compares blocks, so any state of the block counts.
     */
    public static final ResourceKey<PoiType> ARMORER = job("armorer", () -> Blocks.BLAST_FURNACE);
    public static final ResourceKey<PoiType> BUTCHER = job("butcher", () -> Blocks.SMOKER);
    public static final ResourceKey<PoiType> CARTOGRAPHER = job("cartographer", () -> Blocks.CARTOGRAPHY_TABLE);
    public static final ResourceKey<PoiType> CLERIC = job("cleric", () -> Blocks.BREWING_STAND);
    public static final ResourceKey<PoiType> FARMER = job("farmer", () -> Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> FISHERMAN = job("fisherman", () -> Blocks.BARREL);
    public static final ResourceKey<PoiType> FLETCHER = job("fletcher", () -> Blocks.FLETCHING_TABLE);
    public static final ResourceKey<PoiType> LEATHERWORKER = job("leatherworker", () -> Blocks.CAULDRON, () -> Blocks.WATER_CAULDRON, () -> Blocks.LAVA_CAULDRON, () -> Blocks.POWDER_SNOW_CAULDRON);
    public static final ResourceKey<PoiType> LIBRARIAN = job("librarian", () -> Blocks.LECTERN);
    public static final ResourceKey<PoiType> MASON = job("mason", () -> Blocks.STONECUTTER);
    public static final ResourceKey<PoiType> SHEPHERD = job("shepherd", () -> Blocks.LOOM);
    public static final ResourceKey<PoiType> TOOLSMITH = job("toolsmith", () -> Blocks.SMITHING_TABLE);
    public static final ResourceKey<PoiType> WEAPONSMITH = job("weaponsmith", () -> Blocks.GRINDSTONE);
    public static final ResourceKey<PoiType> MEETING = register("meeting", new PoiType(() -> states(() -> Blocks.BELL), s -> s.getBlock() == Blocks.BELL, 32));
    /**
     * Home lists no states here, though its test accepts any bed block state; Minecraft lists only
     * the head half of each bed.
     */
    public static final ResourceKey<PoiType> HOME = register("home", new PoiType(Set::of, s -> s.getBlock() instanceof BedBlock, 1));

    static {
        // Vanilla's data tag #acquirable_job_site: the thirteen job sites.
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.bindTag(net.minecraft.tags.PoiTypeTags.ACQUIRABLE_JOB_SITE,
                java.util.stream.Stream.of(ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER,
                        LEATHERWORKER, LIBRARIAN, MASON, SHEPHERD, TOOLSMITH, WEAPONSMITH).map(ResourceKey::identifier).toList());
    }

    private PoiTypes() {}

    /** The registered type whose blocks include the state's block. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        // Searches the registry in order for the first match, where Minecraft looks the state up
        // in a state-to-type map.
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements()
                .filter(h -> h.value().is(state))
                .<Holder<PoiType>>map(h -> h)
                .findFirst();
    }

    @SafeVarargs
    private static ResourceKey<PoiType> job(String name, java.util.function.Supplier<Block>... blocks) {
        return register(name, new PoiType(() -> states(blocks), s -> states(blocks).stream().anyMatch(b -> b.getBlock() == s.getBlock()), 1));
    }

    @SafeVarargs
    private static Set<BlockState> states(java.util.function.Supplier<Block>... blocks) {
        return Arrays.stream(blocks).map(b -> b.get().defaultBlockState()).collect(Collectors.toUnmodifiableSet());
    }

    private static ResourceKey<PoiType> register(String name, PoiType type) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, type);
        return key;
    }
}
