/*
 * Assembles the data sent to a player's ledger book: a per-profession catalog of sample trades and
 * shop requirements, the tier price and experience percentages from the config, and a snapshot of
 * the village around the player. book is the entry point. It calls professions, which builds the
 * catalog once through build, profession, trades and shop, and keeps it in a static field until
 * invalidate clears it. It also calls village, which reads the nearest bell's laws and union and
 * surveys the nearby villagers. The cached catalog is shared by every caller and every level, and
 * it is built from whichever level asks first.
 */
package com.fensalia.fairtrade.ledger;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.BlueprintManager;
import com.fensalia.fairtrade.blueprint.BlueprintSummary;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.inspect.InspectService;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.market.MarketBoard;
import com.fensalia.fairtrade.market.MarketListing;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.network.LedgerBookPayload;
import com.fensalia.fairtrade.shop.rule.ShopCondition;
import com.fensalia.fairtrade.shop.rule.ShopRule;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.version.VersionBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jspecify.annotations.Nullable;

/**
 * Builds the ledger's reference data. The profession catalog is cached until
 * {@link #invalidate()} is called.
 */
public final class LedgerCatalog {

  /** Highest villager level. */
  private static final int MAX_LEVEL = 5;

  /** Upper bound on the networked villager list. */
  private static final int MAX_VILLAGERS = 32;

  /**
   * Only static helpers; no instances.
   */
  private LedgerCatalog() {}

  /** Cached profession catalog; null until built. */
  private static @Nullable List<ProfessionInfo> professions;

  /**
   * The next professions call rebuilds from the registries. Shop rules are baked into the cached
   * entries, so after the shop rules change the catalog stays stale until this runs.
   */
  public static void invalidate() {
    professions = null;
  }

  /** The ledger book payload: professions, tier price and xp percentages, village snapshot and blueprints. */
  public static LedgerBookPayload book(ServerPlayer player, String open) {
    // Read once, so the percentages, the blueprint switch and the village snapshot all come from
    // the same config object.
    FairTradeConfig config = ConfigManager.get();
    // Index 0 is tier 1; the client must read all three lists in tier order 1, 2, 3.
    List<Integer> prices = List.of(PriceMath.percent(config.pricing.tierBonus.tier1),
                                   PriceMath.percent(config.pricing.tierBonus.tier2),
                                   PriceMath.percent(config.pricing.tierBonus.tier3));
    List<Integer> xp = List.of(PriceMath.percent(config.experience.tier1),
                               PriceMath.percent(config.experience.tier2),
                               PriceMath.percent(config.experience.tier3));
    // With blueprints disabled the payload still carries a list, just an empty one.
    var blueprints = config.blueprints.enabled ? BlueprintManager.INSTANCE.summaries() : List.<BlueprintSummary>of();
    // This may be the call that builds and caches the profession catalog.
    return new LedgerBookPayload(professions(player.level()), prices, xp, village(player, config), blueprints, open);
  }

  /**
   * The snapshot around the player: laws and union of the nearest bell (if any), plus the market
   * view and villagers surveyed from the player's position.
   */
  static VillageInfo village(ServerPlayer player, FairTradeConfig config) {
    ServerLevel level = player.level();
    BlockPos here = player.blockPosition();
    // Null when no bell lies within the configured radius; then laws, the union report and the
    // bell all stay empty.
    BlockPos bell = Markets.nearestBell(level, here, config.marketBoard.bellRadius);
    VillageLaws laws = bell != null ? Laws.villageLaws(level, bell) : null;

    List<VillageInfo.Villager> villagers = new ArrayList<>();
    // The survey's listing order decides which villagers are kept once more than MAX_VILLAGERS are
    // found.
    for (MarketListing listing : MarketBoard.survey(level, here, config).listings()) {
      // The check runs before adding, so the list stops at exactly 32 entries. Only listings that
      // resolve to a villager count toward the cap.
      if (villagers.size() >= MAX_VILLAGERS) {
        break;
      }
      // A listing whose entity id does not resolve to a Villager in this level is skipped.
      if (level.getEntity(listing.entityId()) instanceof Villager v) {
        villagers.add(new VillageInfo.Villager(listing, Leisure.mood(v).ordinal(),
            Leisure.days(v), InspectService.inspectEntity(v).lines()));
      }
    }

    // An unowned bell sends an empty owner name, the same as no bell. The council goes over as
    // names only, without UUIDs. The schedule is present whenever a bell has laws, owned or not.
    return new VillageInfo(Optional.ofNullable(bell),
        laws != null && laws.isOwned() ? laws.ownerName() : "",
        laws != null ? laws.council().stream().map(VillageLaws.Member::name).toList() : List.of(),
        laws != null ? Optional.of(laws.schedule()) : Optional.empty(),
        Optional.ofNullable(Markets.view(level, here, config)),
        bell != null ? Union.report(level, bell) : List.of(),
        villagers);
  }

  /** Profession catalog, excluding none and nitwit. */
  public static List<ProfessionInfo> professions(ServerLevel level) {
    // Reading the field once means the value checked is the value returned, even if invalidate
    // clears the field in between.
    List<ProfessionInfo> cached = professions;
    if (cached == null) {
      cached = build(level);
      professions = cached;
      // Logged only when the catalog is actually built, not on cache hits.
      FairTrade.debug("Ledger catalog: {} professions", cached.size());
    }
    return cached;
  }

  private static List<ProfessionInfo> build(ServerLevel level) {
    List<ProfessionInfo> built = new ArrayList<>();
    // Sorting by identifier keeps the catalog order the same on every build, whatever order the
    // registry lists entries in.
    level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).listElements()
        .filter(holder -> !holder.is(VillagerProfession.NONE) && !holder.is(VillagerProfession.NITWIT))
        .sorted(Comparator.comparing(holder -> holder.key().identifier()))
        .forEach(holder -> built.add(profession(level, holder)));
    // An unmodifiable copy, so no caller can change the shared cached list.
    return List.copyOf(built);
  }

  private static ProfessionInfo profession(ServerLevel level, Holder.Reference<VillagerProfession> holder) {
    List<ProfessionInfo.LevelTrades> levels = new ArrayList<>();
    // Trade sets are rolled against a transient villager only; it must not enter the world.
    Villager sample = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
    // If the entity cannot be created, the profession is still listed, just with no trade levels.
    if (sample != null) {
      // The profession must be set first, because each roll uses this sample as its entity
      // parameter.
      sample.setVillagerData(sample.getVillagerData().withProfession(level.registryAccess(), holder.key()));
      // A level is skipped when it has no trade set or yields no offers, so the list can have
      // gaps, e.g. levels 1, 2 and 4.
      for (int villagerLevel = 1; villagerLevel <= MAX_LEVEL; villagerLevel++) {
        ProfessionInfo.LevelTrades trades = trades(level, sample, holder.value(), villagerLevel);
        if (trades != null) {
          levels.add(trades);
        }
      }
      sample.discard();
    }
    // The shop rule is looked up by the profession's id and flattened by shop.
    return new ProfessionInfo(holder.key().identifier(), holder.value().name(),
        new ItemStack(MarketBoard.workstationIcon(holder)), levels,
        shop(ShopRuleManager.INSTANCE.ruleFor(ShopRuleManager.professionId(holder)).rule()));
  }

  /** Rolls one level's trade set on the sample villager; picked is min(rolled trade count, offers). */
  private static ProfessionInfo.@Nullable LevelTrades trades(ServerLevel level, Villager sample,
                                                           VillagerProfession profession, int villagerLevel) {
    // A null key means this level has no trades; that level is then omitted.
    ResourceKey<TradeSet> key = profession.getTrades(villagerLevel);
    Optional<TradeSet> set = key != null
        ? level.registryAccess().lookupOrThrow(Registries.TRADE_SET).getOptional(key)
        : Optional.empty();
    if (set.isEmpty()) {
      return null;
    }
    LootParams params = new LootParams.Builder(level)
        .withParameter(LootContextParams.ORIGIN, sample.position())
        .withParameter(LootContextParams.THIS_ENTITY, sample)
        .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
        .create(LootContextParamSets.VILLAGER_TRADE);
    // Rolls draw from the trade set's own random sequence.
    LootContext context = new LootContext.Builder(params).create(set.get().randomSequence());
    MerchantOffers offers = new MerchantOffers();
    // Each trade is rolled once. A trade that throws is logged and skipped, so one failing trade
    // does not drop the whole level.
    for (Holder<VillagerTrade> trade : VersionBridge.trades(set.get())) {
      try {
        MerchantOffer offer = trade.value().getOffer(context);
        if (offer != null) {
          offers.add(offer);
        }
      } catch (RuntimeException e) {
        FairTrade.debug("Ledger catalog skips a trade of {}: {}", profession.name().getString(), e.toString());
      }
    }
    // No offers gives null. Otherwise picked is min(rolled count, offers): a set rolling 2 trades
    // over 5 offers gives 2, and one rolling 3 with only 1 offer gives 1.
    return offers.isEmpty() ? null
        : new ProfessionInfo.LevelTrades(villagerLevel, Math.min(set.get().calculateNumberOfTrades(context), offers.size()), offers);
  }

  private static ProfessionInfo.ShopRequirements shop(ShopRule rule) {
    List<ProfessionInfo.Scored> scored = new ArrayList<>();
    // Points, requiredFor, fromTier and grantsTier are copied unchanged; only the condition turns
    // into its description.
    for (ShopRule.ScoredCondition condition : rule.scored()) {
      scored.add(new ProfessionInfo.Scored(condition.condition().describe(), condition.points(),
          condition.requiredFor(), condition.fromTier(), condition.grantsTier()));
    }
    // Required conditions become plain labels; the two thresholds come straight from the rule.
    return new ProfessionInfo.ShopRequirements(
        rule.required().stream().map(ShopCondition::describe).toList(),
        scored, rule.thresholds().tier2(), rule.thresholds().tier3());
  }
}
