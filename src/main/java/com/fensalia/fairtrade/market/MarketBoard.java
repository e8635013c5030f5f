/*
 * Serves two player actions at a board block. Opening checks config, a per-player cooldown, an
 * optional nearby meeting point and client support, then surveys nearby traders and sends the
 * listings with a market view to the client. Locating re-checks the board and the chosen villager,
 * makes that villager glow, and reports distance and compass direction. The survey also collects
 * professions with a shop of tier three or more, and five distinct ones earn an advancement. The
 * two weak per-player cooldown maps and the icon cache are static and live for the whole server.
 */
package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.core.Compass;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.network.LocateTraderPayload;
import com.fensalia.fairtrade.network.MarketBoardPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TraderInspector;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Market Board: a block that surveys the traders around it, sends the listing to the
 * client, and lets the player locate a listed trader.
 */
public final class MarketBoard {
    /** Most traders listed at once. */
    public static final int MAX_LISTINGS = 64;
    /** Tier-three professions needed for {@link FairTradeAdvancements#UNION_APPROVES}. */
    public static final int UNION_PROFESSIONS = 5;

    /**
     * Cooldowns are counted in game ticks; a repeat open within 10 ticks of the last accepted one
     * is ignored without any message.
     */
    private static final long OPEN_COOLDOWN_TICKS = 10;
    private static final long LOCATE_COOLDOWN_TICKS = 5;
    /**
     * Extra reach allowed beyond the normal block interaction range when a locate request names a
     * board position.
     */
    private static final double REACH_BUFFER = 4.0;

    /**
     * Opening and locating keep separate maps so one action never blocks the other; weak keys let
     * entries go once a player object is no longer referenced.
     */
    private static final Map<ServerPlayer, Long> lastOpen = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> lastLocate = new WeakHashMap<>();

    /** Per-profession icon cache. */
    private static final Map<ResourceKey<VillagerProfession>, Item> icons = new HashMap<>();

    /**
     * A survey of the area: the listings, plus which professions run a shop of tier three or
     * higher - {@link FairTradeAdvancements#UNION_APPROVES} is awarded off the latter.
     */
    public record Survey(List<MarketListing> listings, Set<Identifier> topTierProfessions) {
    }

    private MarketBoard() {
    }

    /**
     * Survey the board: every trader within the configured horizontal radius, nearest first,
     * capped at {@link #MAX_LISTINGS}.
     */
    public static Survey survey(ServerLevel level, BlockPos board, FairTradeConfig config) {
        long started = ModProfiler.start();
        try {
            return surveyNow(level, board, config);
        } finally {
            ModProfiler.stop(ModProfiler.Section.MARKET_BOARD, started);
        }
    }

    private static Survey surveyNow(ServerLevel level, BlockPos board, FairTradeConfig config) {
        int radius = config.marketBoard.radius;
        Vec3 center = Vec3.atCenterOf(board);
        // The box is a cube around the board, and the predicate trims its corners to a horizontal
        // circle, computed in double. With radius 32, a villager at dx=30, dz=20 is in the box but
        // 900+400=1300 > 1024, so it is left out. Height is limited only by the box.
        List<Villager> villagers = new ArrayList<>(level.getEntitiesOfClass(Villager.class,
                new AABB(board).inflate(radius),
                villager -> isTrader(villager)
                        && horizontalDistanceSqr(villager.position(), center) <= (double) radius * radius));
        // Sorting uses full 3D distance, so the cap below keeps the nearest traders.
        villagers.sort(Comparator.comparingDouble(villager -> villager.distanceToSqr(center)));
        List<MarketListing> listings = new ArrayList<>();
        Set<Identifier> topTier = new HashSet<>();
        // Only the first MAX_LISTINGS villagers are inspected; the rest are never assessed.
        for (Villager villager : villagers.subList(0, Math.min(villagers.size(), MAX_LISTINGS))) {
            TraderInspector.Inspection inspection = TraderInspector.inspect(villager, level, config, false);
            TraderAssessment assessment =
                    StateResolver.resolve(inspection.facts(), config.pricingSettings());
            // Villagers without a shop get tier 0 and so never count toward the top-tier set.
            int tier = inspection.shop() != null ? inspection.shop().tier() : 0;
            Holder<VillagerProfession> profession = villager.getVillagerData().profession();
            if (tier >= 3) {
                // The set removes duplicates, so two tier-three librarians count as one profession
                // toward UNION_PROFESSIONS.
                topTier.add(ShopRuleManager.professionId(profession));
            }
            listings.add(new MarketListing(
                    villager.getId(),
                    profession.value().name(),
                    Optional.ofNullable(villager.getCustomName()),
                    villager.getVillagerData().level(),
                    tier,
                    assessment.primary().ordinal(),
                    villager.blockPosition(),
                    new ItemStack(workstationIcon(profession)),
                    basePriceOffers(villager),
                    Laws.level(villager).ordinal(),
                    Union.striking(villager, level)));
        }
        return new Survey(listings, topTier);
    }

    /** Handle a player opening the board. */
    public static void open(ServerPlayer player, BlockPos board) {
        FairTradeConfig config = ConfigManager.get();
        ServerLevel level = player.level();
        // This check runs before the cooldown, so a disabled board shows its message every time
        // and stamps no cooldown.
        if (!config.enabled || !config.features.marketBoard) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.board.disabled"));
            return;
        }
        if (onCooldown(lastOpen, player, OPEN_COOLDOWN_TICKS)) {
            return;
        }
        // The cooldown is already stamped here, so a failed bell check or a missing client mod
        // still uses up the open cooldown.
        if (config.marketBoard.requireBell
                && !hasBell(level, board, config.marketBoard.bellRadius)) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.board.no_bell", config.marketBoard.bellRadius));
            return;
        }
        // Players whose client has not registered the payload type get an overlay message instead
        // of a screen.
        if (!Platform.INSTANCE.canSend(player, MarketBoardPayload.TYPE)) {
            // The listing can only be shown by the client mod.
            player.sendOverlayMessage(ServerText.tr("fairtrade.board.needs_client_mod"));
            return;
        }
        Survey survey = survey(level, board, config);
        FairTrade.debug("{} opened the market board at {}: {} traders, tier 3 professions {}",
                player.getScoreboardName(), board, survey.listings().size(), survey.topTierProfessions());
        // Markets.view may return null, and the payload carries that as an empty Optional.
        Platform.INSTANCE.send(player, new MarketBoardPayload(
                board,
                config.marketBoard.radius,
                survey.listings(),
                Optional.ofNullable(Markets.view(level, board, config))));
        level.playSound(null, board, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Awarded after the payload is sent, and only when at least five distinct
        // tier-three-or-higher professions stand in range.
        if (survey.topTierProfessions().size() >= UNION_PROFESSIONS) {
            FairTradeAdvancements.award(player, FairTradeAdvancements.UNION_APPROVES);
        }
    }

    /** Handle a locate request: make the trader glow and tell the player where it is. */
    public static void locate(ServerPlayer player, LocateTraderPayload payload) {
        FairTradeConfig config = ConfigManager.get();
        // The cooldown test comes last in the chain, so requests rejected by config never stamp a
        // cooldown.
        if (!config.enabled || !config.features.marketBoard || onCooldown(lastLocate, player, LOCATE_COOLDOWN_TICKS)) {
            return;
        }
        ServerLevel level = player.level();
        BlockPos board = payload.board();
        Block boardBlock = FairTradeContent.marketBoard();
        // The board position comes from the client, so the board block must exist, be within reach
        // plus REACH_BUFFER, and actually stand at that position. Failing requests end silently.
        if (boardBlock == null
                || !player.isWithinBlockInteractionRange(board, REACH_BUFFER)
                || !level.getBlockState(board).is(boardBlock)) {
            return;
        }
        Entity entity = level.getEntity(payload.entityId());
        int radius = config.marketBoard.radius;
        // Locating allows 16 blocks more horizontal slack than the survey: with radius 32, a
        // villager up to 48 blocks away horizontally is still found.
        if (!(entity instanceof Villager villager)
                || !isTrader(villager)
                || horizontalDistanceSqr(villager.position(), Vec3.atCenterOf(board))
                        > (double) (radius + 16) * (radius + 16)) {
            // Gone, dead, changed profession, or wandered off since the list was built - tell the player.
            player.sendOverlayMessage(ServerText.tr("fairtrade.board.gone"));
            return;
        }
        int seconds = config.marketBoard.glowSeconds;
        // The duration is glowSeconds converted to ticks at 20 per second. Amplifier 0, not
        // ambient and not visible, so no effect particles appear.
        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, seconds * 20, 0, false, false));
        // The offset runs from player to villager. Its horizontal length is rounded to whole
        // blocks, and its x and z choose the compass key.
        Vec3 offset = villager.position().subtract(player.position());
        player.sendOverlayMessage(ServerText.tr("fairtrade.board.located",
                villager.getDisplayName(),
                seconds,
                Math.round(offset.horizontalDistance()),
                ServerText.tr("fairtrade.compass." + Compass.of(offset.x, offset.z).key())));
        FairTradeAdvancements.award(player, FairTradeAdvancements.WHERE_IS_MY_LIBRARIAN);
    }

    /** Living adult villagers with a profession other than nitwit. */
    static boolean isTrader(Villager villager) {
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        return villager.isAlive()
                && !villager.isBaby()
                && !profession.is(VillagerProfession.NONE)
                && !profession.is(VillagerProfession.NITWIT);
    }

    /** Copies of the villager's offers with the special price cleared. */
    private static MerchantOffers basePriceOffers(Villager villager) {
        MerchantOffers copy = new MerchantOffers();
        for (MerchantOffer offer : villager.getOffers()) {
            // Each offer is copied before its special-price adjustment is zeroed, so the
            // villager's own offers keep their discounts.
            MerchantOffer base = offer.copy();
            // Listed at base price.
            base.setSpecialPriceDiff(0);
            copy.add(base);
        }
        return copy;
    }

    /** The item of the profession's workstation block, for the row icon; an emerald if there is none. */
    public static Item workstationIcon(Holder<VillagerProfession> profession) {
        // Professions with no registry key fall back to the NONE key for caching.
        ResourceKey<VillagerProfession> key = profession.unwrapKey().orElse(VillagerProfession.NONE);
        // Scans point-of-interest types the profession's job site accepts and takes the first
        // block state whose item is not air, falling back to an emerald. The registry is scanned
        // once per key, after which the cache answers.
        return icons.computeIfAbsent(key, k -> BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements()
                .filter(type -> profession.value().heldJobSite().test(type))
                .flatMap(type -> type.value().matchingStates().stream())
                .map(state -> state.getBlock().asItem())
                .filter(item -> item != Items.AIR)
                .findFirst()
                .orElse(Items.EMERALD));
    }

    private static boolean hasBell(ServerLevel level, BlockPos board, int radius) {
        // Any meeting point within the radius counts, whether claimed or not.
        return level.getPoiManager()
                .findClosest(type -> type.is(PoiTypes.MEETING), board, radius, PoiManager.Occupancy.ANY)
                .isPresent();
    }

    /**
     * Height is ignored, so villagers on other floors count by their horizontal position alone.
     */
    private static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return dx * dx + dz * dz;
    }

    private static boolean onCooldown(Map<ServerPlayer, Long> lastUse, ServerPlayer player, long cooldown) {
        long now = player.level().getGameTime();
        Long last = lastUse.get(player);
        // A call is blocked only when less than the cooldown has passed and time has not gone
        // backwards. With last=100 and cooldown 10, now=105 is blocked and now=110 passes and
        // stamps 110. If game time drops below last, the call passes and re-stamps.
        if (last != null && now - last < cooldown && now >= last) {
            return true;
        }
        // Blocked calls return above without re-stamping, so the cooldown counts from the last
        // accepted use.
        lastUse.put(player, now);
        return false;
    }
}
