package com.fensalia.fairtrade.shop.rule;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.ledger.LedgerCatalog;
import com.fensalia.fairtrade.shop.ShopRegistry;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * Loads {@link ShopRule}s from {@code data/<namespace>/fairtrade/shop_rules/<profession>.json}.
 *
 * <p>File name mirrors the profession path, so a data pack can override a
 * single profession by shipping {@code <profession>.json}. {@link #DEFAULT_RULE}
 * is used for professions without their own file.
 */
public final class ShopRuleManager extends SimplePreparableReloadListener<Map<Identifier, ShopRule>> {

    public static final ShopRuleManager INSTANCE = new ShopRuleManager();

    /** The rule every shop falls back to when its profession has no file. */
    public static final Identifier DEFAULT_RULE = FairTrade.id("_default");

    /**
     * Id reported when not even {@code _default} is loaded and the built-in
     * {@link ShopRule#FALLBACK} is used.
     */
    private static final Identifier BUILTIN_FALLBACK = FairTrade.id("builtin_fallback");

    /**
     * Lists every JSON file under fairtrade/shop_rules in all namespaces; fileToId strips the
     * folder and extension, so a file at data/x/fairtrade/shop_rules/farmer.json gets the id
     * x:farmer.
     */
    private static final FileToIdConverter LISTER = FileToIdConverter.json("fairtrade/shop_rules");

    /**
     * Volatile because apply swaps in a whole new map, while ruleFor may be reading from another
     * thread. Readers see either the old map or the new one, never a mix.
     */
    private volatile Map<Identifier, ShopRule> rules = Map.of();

    private ShopRuleManager() {
    }

    @Override
    protected Map<Identifier, ShopRule> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, ShopRule> loaded = new HashMap<>();
        for (var entry : LISTER.listMatchingResources(manager).entrySet()) {
            Identifier id = LISTER.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // resultOrPartial logs the error; a partial result can still be kept, and a file
                // with no usable result is skipped.
                ShopRule.CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(err -> FairTrade.LOGGER.error(
                                "Invalid shop rule {} ({}): {}", id, entry.getKey(), err))
                        .ifPresent(rule -> loaded.put(id, rule));
            } catch (Exception e) {
                // One bad file is logged and skipped; the others still load.
                FairTrade.LOGGER.error("Failed to read shop rule {} ({})", id, entry.getKey(), e);
            }
        }
        return loaded;
    }

    @Override
    protected void apply(Map<Identifier, ShopRule> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // The map is replaced wholesale, so rules removed from data packs disappear on reload.
        rules = Map.copyOf(loaded);
        // Cached shops and ledger entries were built from the old rules. They are cleared so they
        // are rebuilt against the new ones.
        ShopRegistry.INSTANCE.clear();
        LedgerCatalog.invalidate();
        FairTrade.LOGGER.info("Loaded {} shop rules", loaded.size());
        if (!loaded.containsKey(DEFAULT_RULE)) {
            FairTrade.LOGGER.warn("No {} shop rule found, professions without a rule will use the built-in fallback",
                    DEFAULT_RULE);
        }
    }

    /** @param id the id of the rule that was resolved */
    public record Resolved(Identifier id, ShopRule rule) {
    }

    /**
     * @return the rule for {@code professionId}, falling back to {@link #DEFAULT_RULE}
     *     and then to the built-in fallback — never null
     */
    public Resolved ruleFor(Identifier professionId) {
        // Lookup order: the profession's own file, then _default, then the built-in rule. The
        // returned id records which one was used.
        ShopRule own = rules.get(professionId);
        if (own != null) {
            return new Resolved(professionId, own);
        }
        ShopRule fallback = rules.get(DEFAULT_RULE);
        return fallback != null
                ? new Resolved(DEFAULT_RULE, fallback)
                : new Resolved(BUILTIN_FALLBACK, ShopRule.FALLBACK);
    }

    public int size() {
        return rules.size();
    }

    /** Registry id of a profession, or {@code minecraft:none} if it has no key. */
    public static Identifier professionId(Holder<VillagerProfession> profession) {
        // A profession holder with no registry key resolves to minecraft:none. That id matches a
        // rule only if a file of that id exists, so it normally falls to _default.
        return profession.unwrapKey().map(ResourceKey::identifier).orElse(Identifier.withDefaultNamespace("none"));
    }
}
