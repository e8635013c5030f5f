// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

/**
 * The registries, empty at first. Their entries come from the classes that declare them (Blocks, Items,
 * EntityType, VillagerProfession, PoiTypes, ...), which register into these maps when they initialise.
 * Enchantments, trade sets and structures are data-driven in the game; here they are plain registries too.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final DefaultedRegistry<Block> BLOCK = register(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = register(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<Fluid> FLUID = register(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = register(new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = register(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final DefaultedRegistry<VillagerProfession> VILLAGER_PROFESSION = register(new DefaultedMappedRegistry<>("none", Registries.VILLAGER_PROFESSION));
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = register(new MappedRegistry<>(Registries.POINT_OF_INTEREST_TYPE));
    public static final Registry<Potion> POTION = register(new MappedRegistry<>(Registries.POTION));
    public static final Registry<MapDecorationType> MAP_DECORATION_TYPE = register(new MappedRegistry<>(Registries.MAP_DECORATION_TYPE));
    public static final Registry<Enchantment> ENCHANTMENT = register(new MappedRegistry<>(Registries.ENCHANTMENT));
    public static final Registry<TradeSet> TRADE_SET = register(new MappedRegistry<>(Registries.TRADE_SET));
    public static final Registry<VillagerTrade> VILLAGER_TRADE = register(new MappedRegistry<>(Registries.VILLAGER_TRADE));
    public static final Registry<Structure> STRUCTURE = register(new MappedRegistry<>(Registries.STRUCTURE));

    private BuiltInRegistries() {}

    /**
     * Nothing here freezes these registries, so entries can be added at any point; Minecraft
     * freezes its built-in registries after bootstrap.
     */
    private static <R extends Registry<?>> R register(R registry) {
        Registry.register(REGISTRY, registry.key().identifier(), registry);
        return registry;
    }
}
