/*
 * Builds the chat lines a player sees when inspecting a villager, a wandering trader or a
 * workstation block. inspectLookTarget prefers an entity on the player's line of sight and
 * otherwise falls back to the block that was hit, then hands off to inspectEntity or inspectBlock.
 * Villagers go through inspectVillager, which stacks employment, state, laws, leisure, market,
 * facts, union, job site, shop, decor, making and order lines onto one InspectReport in that
 * order. Each path returns a Result, and the config is fetched through ConfigManager.get() on each
 * call, since the class keeps no state.
 */
package com.fensalia.fairtrade.inspect;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.contract.Employment;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.core.TraderFacts;
import com.fensalia.fairtrade.crafting.Crafting;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.crafting.WorkSteps;
import com.fensalia.fairtrade.jobsite.DecorProtection;
import com.fensalia.fairtrade.jobsite.JobSite;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.jobsite.LedgerBinding;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.shop.ShopEvaluation;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trader.TraderInspector;
import com.fensalia.fairtrade.trader.Workstations;
import com.fensalia.fairtrade.union.Union;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Builds the inspect report by re-running the trader inspector. */
public final class InspectService {

    /**
     * The outcome of an inspect. {@code shop} is the evaluation behind the report,
     * set for a villager with a shop or for a workstation inspect.
     */
    public record Result(boolean success, List<Component> lines, @Nullable ShopEvaluation shop) {
        /**
         * A failure always has the reason as its only line and never carries a shop evaluation.
         */
        static Result failure(Component reason) {
            return new Result(false, List.of(reason), null);
        }
    }

    /**
     * The reach in blocks for both the block pick and the entity ray; it is cast to int (8) for
     * the message shown when nothing is hit.
     */
    public static final double LOOK_RANGE = 8.0;

    private InspectService() {}

    /** Describes whatever the player looks at: a trader or a workstation. */
    public static Result inspectLookTarget(ServerPlayer player) {
        // The block pick runs first so its distance can cap the entity search, and its false
        // argument leaves fluids out of the pick.
        HitResult blockHit = player.pick(LOOK_RANGE, 1.0F, false);
        Entity entity = lookedAtEntity(player, blockHit);
        if (entity != null) {
            return inspectEntity(entity);
        }
        // A miss also comes back as a BlockHitResult, so the type check stops an empty look from
        // being inspected as a block.
        if (blockHit instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            return inspectBlock(player.level(), hit.getBlockPos());
        }
        return Result.failure(ServerText.tr("fairtrade.inspect.nothing", (int) LOOK_RANGE));
    }

    /** Describes a specific villager or wandering trader. */
    public static Result inspectEntity(Entity entity) {
        FairTradeConfig config = ConfigManager.get();
        // A villager whose level is not a ServerLevel matches neither branch and ends at the
        // not-trader failure.
        if (entity instanceof Villager villager && villager.level() instanceof ServerLevel level) {
            return inspectVillager(villager, level, config);
        }
        if (entity instanceof WanderingTrader trader) {
            InspectReport report = new InspectReport().header(trader.getDisplayName());
            // When pricing ignores wanderers, the report says so and the inspector is never run.
            if (!config.pricing.affectWanderingTrader) {
                report.line(ServerText.tr("fairtrade.inspect.wanderer_ignored").withStyle(ChatFormatting.GRAY));
            } else {
                TraderFacts facts = TraderInspector.inspectWanderer(trader, config);
                // Wanderers get a fixed experience multiplier of 1.0, whereas a villager's
                // multiplier comes from TradeController.
                report.state(StateResolver.resolve(facts, config.pricingSettings()), 1.0)
                        .wandererFacts(facts, config);
            }
            return new Result(true, report.lines(), null);
        }
        return Result.failure(ServerText.tr("fairtrade.inspect.not_trader"));
    }

    private static Result inspectVillager(Villager villager, ServerLevel level, FairTradeConfig config) {
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        Component title = Component.empty()
                .append(villager.getDisplayName()).append(", ")
                .append(profession.value().name());
        InspectReport report = new InspectReport().header(title);

        // An employment notice leads, ahead of the shop assessment.
        Employment employment = Contracts.employment(villager);
        if (employment != null) {
            // The employer is looked up only among online players; an offline employer is shown by
            // the raw UUID string.
            ServerPlayer employer = level.getServer().getPlayerList().getPlayer(employment.employer());
            Component name = employer != null
                    ? employer.getDisplayName()
                    : Component.literal(employment.employer().toString());
            report.line(ServerText.tr("fairtrade.inspect.hired", name).withStyle(ChatFormatting.AQUA));
        }
        // Babies, jobless villagers and nitwits end the report after the header and any employment
        // line, with no shop attached.
        if (villager.isBaby() || profession.is(VillagerProfession.NONE)
                || profession.is(VillagerProfession.NITWIT)) {
            report.line(ServerText.tr("fairtrade.inspect.does_not_trade").withStyle(ChatFormatting.GRAY));
            return new Result(true, report.lines(), null);
        }

        // Passes true here, while the owner inspection in inspectBlock passes false.
        TraderInspector.Inspection grounded = TraderInspector.inspect(villager, level, config, true);
        TraderAssessment assessment = StateResolver.resolve(grounded.facts(), config.pricingSettings());
        // The order of these builder calls fixes the order of the lines in the report.
        report.state(assessment, TradeController.experienceMultiplier(assessment, config))
                .laws(villager, level, config)
                .leisure(villager, config)
                .market(villager, level, config)
                .facts(grounded, config);

        // Union membership, if any.
        Component union = Union.villagerLine(villager, level);
        if (union != null) {
            report.line(union);
        }

        // A remembered job site in another dimension is skipped, since its position would
        // otherwise be looked up in this level.
        villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                .filter(site -> site.dimension().equals(level.dimension()))
                .ifPresent(site -> jobSite(report, level, site.pos()));

        // Shop, protected decor, making and order lines appear only when the inspection found a
        // shop.
        if (grounded.shop() != null) {
            report.shop(grounded.shop());
            protectedDecor(report, level, grounded.shop());
            making(report, level, villager);

            // An open order for this villager, if any.
            Component order = Orders.report(level, villager);
            if (order != null) {
                report.line(order);
            }
        }
        // The shop here may be null, which matches the failure case's empty shop.
        return new Result(true, report.lines(), grounded.shop());
    }

    /**
     * Lists the offered goods the villager cannot make at its station, or makes
     * with flaws. Purchases get no line.
     */
    private static void making(InspectReport report, ServerLevel level, Villager villager) {
        // Nothing is listed when crafting is off, stations do not matter in config, or the
        // villager is not on the ground.
        if (!Crafting.enabled() || !ConfigManager.get().crafting.stationsMatter
                || !villager.onGround()) {
            return;
        }
        // Lacks are worked out once per distinct work round.
        Map<List<WorkSteps.Step>, Crafting.Lacks> rounds = new HashMap<>();
        // Tracks result items so that several offers producing the same item yield at most one
        // line.
        Set<Item> seen = new HashSet<>();
        for (MerchantOffer offer : villager.getOffers()) {
            Item item = offer.getResult().getItem();
            // Purchases are skipped before seen.add runs, so a purchased item does not block a
            // later sold offer of the same item.
            if (!Markets.isPurchase(offer) && seen.add(item)) {
                List<WorkSteps.Step> round = WorkSteps.of(WorkRoutine.professionOf(villager), item);
                // Results are cached by step list: if items A and B have equal work steps, B
                // reuses the lacks computed for A rather than calling Crafting.lacks again.
                Crafting.Lacks lacks = rounds.computeIfAbsent(round, r -> Crafting.lacks(level, villager, item));
                Component name = offer.getResult().getHoverName();
                // A missing key wins over flaws, so each item gets at most one line, red for
                // cannot make and gold for flawed.
                if (lacks.key() != null) {
                    report.line(ServerText.tr("fairtrade.inspect.cannot_make", name,
                            Crafting.need(lacks.key())).withStyle(ChatFormatting.RED));
                } else if (!lacks.flaws().isEmpty()) {
                    // Flaws are joined with ", ", each translated under the key
                    // fairtrade.crafting.flaw followed by the flaw's name.
                    Component flaws = ComponentUtils.formatList(lacks.flaws(),
                            Component.literal(", "),
                            flaw -> ServerText.tr("fairtrade.crafting.flaw." + flaw.flaw()));
                    report.line(ServerText.tr("fairtrade.inspect.makes_worse", name, flaws)
                            .withStyle(ChatFormatting.GOLD));
                }
            }
        }
    }

    /** States the site's owner and binding, when the registry knows the site. */
    private static void jobSite(InspectReport report, ServerLevel level, BlockPos pos) {
        // A position the registry does not know adds no lines.
        JobSite site = JobSites.get(level, pos);
        if (site == null) {
            return;
        }
        // The owner and binding lines are independent, so both can appear.
        if (site.owner().isPresent()) {
            report.line(ServerText.tr("fairtrade.inspect.shop_owner", site.ownerName()));
        }
        if (site.bound().isPresent()) {
            report.line(ServerText.tr("fairtrade.inspect.bound").withStyle(ChatFormatting.GRAY));
        }
    }

    private static void protectedDecor(InspectReport report, ServerLevel level, ShopEvaluation shop) {
        // protectedIn returns 0 when protection is off, which suppresses the line.
        int count = DecorProtection.protectedIn(level, shop);
        if (count > 0) {
            report.line(ServerText.tr("fairtrade.inspect.protected_decor", count)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Describes a workstation block. */
    public static Result inspectBlock(ServerLevel level, BlockPos pos) {
        Optional<Holder<PoiType>> poiType = level.getPoiManager().getType(pos);
        // Only blocks whose POI type is an acquirable job site are treated as workstations.
        if (poiType.isEmpty() || !poiType.get().is(PoiTypeTags.ACQUIRABLE_JOB_SITE)) {
            return Result.failure(ServerText.tr("fairtrade.inspect.not_workstation"));
        }
        Villager owner = Workstations.findOwner(level, pos);
        // A claimed block takes its profession from the owner; an unclaimed one falls back to the
        // POI type's mapping.
        Optional<Holder<VillagerProfession>> profession = owner != null
                ? Optional.of(owner.getVillagerData().profession())
                : Workstations.professionFor(poiType.get());
        // Fails when the POI type maps to no profession.
        if (profession.isEmpty()) {
            return Result.failure(ServerText.tr("fairtrade.inspect.not_workstation"));
        }

        Component title = Component.empty()
                .append(level.getBlockState(pos).getBlock().getName()).append(", ")
                .append(profession.get().value().name());
        InspectReport report = new InspectReport().header(title);
        // The shop is evaluated even without an owner, so the result carries an evaluation
        // whenever it succeeds.
        ShopEvaluation shop = ShopRegistry.INSTANCE.get(level, pos, profession.get(), true);
        if (owner != null) {
            FairTradeConfig config = ConfigManager.get();
            TraderAssessment assessment = StateResolver.resolve(
                    TraderInspector.inspect(owner, level, config, false).facts(), config.pricingSettings());
            report.line(ServerText.tr("fairtrade.inspect.owner",
                    owner.getDisplayName(), InspectReport.stateName(assessment.primary())));
        } else {
            report.line(ServerText.tr("fairtrade.inspect.no_owner").withStyle(ChatFormatting.GRAY));
            // Without an owner, tell whether the block serves as decor of a nearby shop.
            DecorProtection.decorOf(level, pos).ifPresent(anchor -> report.line(
                    ServerText.tr("fairtrade.inspect.decor_of", anchor.getX(), anchor.getY(), anchor.getZ())
                            .withStyle(ChatFormatting.YELLOW)));
        }
        // Job site lines come after the owner or decor lines and before the shop details.
        jobSite(report, level, pos);
        report.shop(shop);
        // Only an owned station reports protected decor; an unowned one reports instead which shop
        // it decorates.
        if (owner != null) {
            protectedDecor(report, level, shop);
        }
        // Signposts the way to bind when the ledger is available.
        if (LedgerBinding.enabled() && ConfigManager.get().messages.tips) {
            report.line(ServerText.tr("fairtrade.inspect.bind_tip").withStyle(ChatFormatting.DARK_GRAY));
        }
        return new Result(true, report.lines(), shop);
    }

    /** The pick ray stops at a block at least as close. */
    private static @Nullable Entity lookedAtEntity(ServerPlayer player, HitResult blockHit) {
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = eye.add(view.scale(LOOK_RANGE));
        // On a miss the search reaches the full range squared (64); otherwise it stops at the
        // block, e.g. a wall 3 blocks away limits it to 9, so a villager behind the wall is not
        // picked.
        double maxDistanceSq = blockHit.getType() == HitResult.Type.MISS
                ? LOOK_RANGE * LOOK_RANGE
                : eye.distanceToSqr(blockHit.getLocation());
        // The box sweeps along the view and grows by 1 so entities near the ray's edge are still
        // tested.
        AABB searchBox = player.getBoundingBox().expandTowards(view.scale(LOOK_RANGE)).inflate(1.0);
        // Only non-spectator AbstractVillagers qualify, which includes wandering traders.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player, eye, end, searchBox, entity -> entity instanceof AbstractVillager && !entity.isSpectator(), maxDistanceSq);
        return hit == null ? null : hit.getEntity();
    }
}
