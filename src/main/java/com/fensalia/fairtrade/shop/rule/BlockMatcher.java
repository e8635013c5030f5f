/*
 * Turns a list of block ids and "#"-prefixed tag ids into a block test. Parsing sorts each entry
 * into a resolved block set or a tag list. matches() checks that set first and then each tag
 * against a block state. The raw entry strings are kept unchanged for encoding and for describe().
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.fensalia.fairtrade.FairTrade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A set of block ids and block tags ("#fairtrade:display", "minecraft:candle").
 *
 * <p>Ids are resolved at parse time. Malformed ids fail parsing; unknown
 * block ids are logged and ignored.
 */
public final class BlockMatcher {

    /**
     * Accepts either one string or a list of 1 to 256 strings. A single string becomes a
     * one-element list, and encoding writes back the original entries.
     */
    public static final Codec<BlockMatcher> CODEC = Codec.withAlternative(
            Codec.STRING.listOf(1, 256),
            Codec.STRING,
            List::of
    ).comapFlatMap(BlockMatcher::parse, BlockMatcher::entries);

    private final List<String> entries;
    private final List<TagKey<Block>> tags;
    private final Set<Block> blocks;

    private BlockMatcher(List<String> entries, List<TagKey<Block>> tags, Set<Block> blocks) {
        this.entries = List.copyOf(entries);
        this.tags = List.copyOf(tags);
        this.blocks = Set.copyOf(blocks);
    }

    static DataResult<BlockMatcher> parse(List<String> entries) {
        List<TagKey<Block>> tags = new ArrayList<>();
        Set<Block> blocks = new HashSet<>();

        for (String entry : entries) {
            boolean isTag = entry.startsWith("#");
            // Only the leading "#" is stripped. An id that cannot be parsed fails the whole
            // matcher, not just that entry.
            Identifier id = Identifier.tryParse(isTag ? entry.substring(1) : entry);
            if (id == null) {
                return DataResult.error(() -> "Invalid block or tag id '" + entry + "'");
            }
            if (isTag) {
                // Tags are not checked against the registry here, so a tag that holds no blocks
                // simply never matches.
                tags.add(TagKey.create(Registries.BLOCK, id));
            } else if (BuiltInRegistries.BLOCK.containsKey(id)) {
                blocks.add(BuiltInRegistries.BLOCK.getValue(id));
            } else {
                // Unknown plain ids are dropped from the block set but stay in entries, so they
                // still appear in describe() and in encoded output.
                FairTrade.LOGGER.warn("Shop rule mentions unknown block '{}', ignoring it", id);
            }
        }
        return DataResult.success(new BlockMatcher(entries, tags, blocks));
    }

    public boolean matches(BlockState state) {
        if (blocks.contains(state.getBlock())) {
            return true;
        }
        for (TagKey<Block> tag : tags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return false;
    }

    public List<String> entries() {
        return entries;
    }

    public Component describe() {
        return Component.literal(String.join(", ", entries));
    }
}
