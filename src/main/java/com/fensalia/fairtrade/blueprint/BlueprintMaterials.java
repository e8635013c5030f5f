package com.fensalia.fairtrade.blueprint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A blueprint's material list: the items needed to build it, worked out
 * from the shape's block counts.
 */
public final class BlueprintMaterials {
    /** One entry of a material list: an item and how many of it. */
    public record Material(Item item, int count) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Material> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.registry(Registries.ITEM),
                Material::item,
                ByteBufCodecs.VAR_INT,
                Material::count,
                Material::new);
    }

    private BlueprintMaterials() {}

    /** The material list: largest count first, then by item id. */
    public static List<Material> of(BlueprintShape shape) {
        Map<Item, Integer> totals = new LinkedHashMap<>();
        // Stack counts multiply by the number of cells, e.g. 10 double slabs add up to 20 slab
        // items.
        shape.counts().forEach((state, cells) -> {
            for (ItemStack stack : items(state)) {
                totals.merge(stack.getItem(), stack.getCount() * cells, Integer::sum);
            }
        });
        List<Material> materials = new ArrayList<>();
        totals.forEach((item, count) -> materials.add(new Material(item, count)));
        materials.sort(Comparator.comparingInt(Material::count)
                .reversed()
                .thenComparing(material -> BuiltInRegistries.ITEM.getKey(material.item()).toString()));
        return materials;
    }

    /**
     * The items for one block: fluid sources as buckets, the upper half of a
     * two-block thing and a bed's head as nothing, pots with their plant,
     * filled cauldrons with their bucket, farmland and paths as dirt, and
     * stacked blocks (double slabs, candles, pickles, eggs, snow layers) by
     * their count; blocks without an item leave nothing.
     */
    public static List<ItemStack> items(BlockState state) {
        if (state.is(Blocks.WATER) || state.is(Blocks.LAVA)) {
            // Only sources count, since flowing fluid cells come from a source and need no bucket
            // of their own.
            boolean source = state.getValue(BlockStateProperties.LEVEL) == 0;
            return source
                    ? List.of(new ItemStack(state.is(Blocks.WATER) ? Items.WATER_BUCKET : Items.LAVA_BUCKET))
                    : List.of();
        }
        // Doors, tall plants and beds are counted once, on their lower half or foot.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                        && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                || state.hasProperty(BlockStateProperties.BED_PART)
                        && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) {
            return List.of();
        }
        // An empty pot has no potted plant and falls through to the plain block-item case below.
        if (state.getBlock() instanceof FlowerPotBlock pot && pot.getPotted() != Blocks.AIR) {
            return List.of(new ItemStack(Items.FLOWER_POT), new ItemStack(pot.getPotted().asItem()));
        }
        // A filled cauldron is an empty cauldron plus the bucket of what fills it.
        if (state.getBlock() instanceof AbstractCauldronBlock && !state.is(Blocks.CAULDRON)) {
            // Any other cauldron kind costs only the cauldron itself.
            Item filling = state.is(Blocks.WATER_CAULDRON) ? Items.WATER_BUCKET
                    : state.is(Blocks.LAVA_CAULDRON) ? Items.LAVA_BUCKET
                    : state.is(Blocks.POWDER_SNOW_CAULDRON) ? Items.POWDER_SNOW_BUCKET
                    : null;
            return filling == null
                    ? List.of(new ItemStack(Items.CAULDRON))
                    : List.of(new ItemStack(Items.CAULDRON), new ItemStack(filling));
        }
        // These blocks are not obtainable as items themselves, so they are counted as the dirt
        // they are made from.
        if (state.is(Blocks.FARMLAND) || state.is(Blocks.DIRT_PATH)) {
            return List.of(new ItemStack(Items.DIRT));
        }
        Item item = state.getBlock().asItem();
        // Blocks with no item, such as air or fire, add nothing to the list.
        if (item == Items.AIR) {
            return List.of();
        }
        int count = 1;
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            count = 2;
        } else if (state.hasProperty(BlockStateProperties.CANDLES)) {
            count = state.getValue(BlockStateProperties.CANDLES);
        } else if (state.hasProperty(BlockStateProperties.PICKLES)) {
            count = state.getValue(BlockStateProperties.PICKLES);
        } else if (state.hasProperty(BlockStateProperties.EGGS)) {
            count = state.getValue(BlockStateProperties.EGGS);
        } else if (state.is(Blocks.SNOW)) {
            count = state.getValue(BlockStateProperties.LAYERS);
        }
        return List.of(new ItemStack(item, count));
    }
}
