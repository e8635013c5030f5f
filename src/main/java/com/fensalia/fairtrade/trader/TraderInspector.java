/*
 * Gathers what the pricing rules need to know about one trader: whether it is riding, boxed in,
 * near a shop of its profession, and what its schedule says. Villagers get the full TraderFacts
 * plus the job-site anchor, shop evaluation, distance and scheduled activity; wandering traders
 * get only the riding and confinement facts.
 */
package com.fensalia.fairtrade.trader;

import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.TraderFacts;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.shop.ShopEvaluation;
import com.fensalia.fairtrade.shop.ShopRegistry;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Builds the {@link TraderFacts} of one trader.
 */
public final class TraderInspector {
    private TraderInspector() {
    }

    /**
     * What a villager offers beyond the raw facts: which shop they hold, how close to it
     * they stand and what their schedule says.
     */
    public record Inspection(
            TraderFacts facts,
            @Nullable BlockPos anchor,
            @Nullable ShopEvaluation shop,
            double distance,
            Activity scheduled
    ) {
    }

    public static Inspection inspect(Villager villager, ServerLevel level, FairTradeConfig config, boolean freshShop) {
        boolean vehicle = villager.isPassenger();
        // A passenger is never checked for confinement, so the flood fill is skipped while it
        // rides.
        boolean confined = !vehicle && isConfined(villager, config);
        Optional<GlobalPos> memorizedSite = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        // A job site in another dimension is ignored, leaving the anchor null as if none were
        // remembered.
        BlockPos anchor = memorizedSite
                .filter(pos -> pos.dimension().equals(level.dimension()))
                .map(GlobalPos::pos)
                .orElse(null);
        ShopEvaluation shop = null;
        // Stays infinite without an anchor, so neither at-shop test can pass for any finite
        // radius.
        double distance = Double.POSITIVE_INFINITY;
        if (anchor != null) {
            shop = ShopRegistry.INSTANCE.get(level, anchor, villager.getVillagerData().profession(), freshShop);
            // Measured to the block's centre: a villager standing 3 blocks east and 4 blocks south
            // of that centre gives 5.0.
            distance = Math.sqrt(villager.position().distanceToSqr(Vec3.atCenterOf(anchor)));
        }
        // A shop evaluated at tier 0 counts the same as no shop at all.
        boolean hasShop = shop != null && shop.tier() >= 1;
        Activity scheduled = Laws.scheduledActivity(villager, level);
        boolean workHours = scheduled == Activity.WORK;
        // At the shop: within the configured radius, or at work and within 12 blocks.
        boolean atShop = distance <= config.detection.atShopRadius
                || WorkRoutine.atWork(villager) && distance <= 12.0;
        // The tier is forced to 0 whenever hasShop is false, including when no shop was found.
        TraderFacts facts = new TraderFacts(
                vehicle, confined, hasShop, hasShop ? shop.tier() : 0, workHours, atShop);
        return new Inspection(facts, anchor, shop, distance, scheduled);
    }

    /** The wandering trader has no shop and no schedule. */
    public static TraderFacts inspectWanderer(Mob trader, FairTradeConfig config) {
        boolean vehicle = trader.isPassenger();
        // Uses the same rule as villagers: passengers are never reported confined.
        return TraderFacts.wanderer(vehicle, !vehicle && isConfined(trader, config));
    }

    /** The bounded free-space flood fill. */
    private static boolean isConfined(Mob mob, FairTradeConfig config) {
        return ConfinementCheck.isConfined(
                mob, config.detection.minFreeArea, config.detection.floodFillLimit);
    }
}
