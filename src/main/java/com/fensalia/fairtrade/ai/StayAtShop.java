package com.fensalia.fairtrade.ai;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Behavior that keeps idle villagers at their shop: a counter spot takes priority, otherwise the
 * job site is used when the villager has strayed past the configured at-shop radius.
 */
public final class StayAtShop {
    private static final int CHECK_INTERVAL = 20;
    private static final long UNREACHABLE_BACKOFF = 200L;

    private StayAtShop() {
    }

    /**
     * Sends an idle villager to its counter spot if it has one, otherwise back
     * to its job site when it has wandered outside the at-shop radius and the
     * shop there is at least tier 1.
     */
    public static OneShot<Villager> create(final float speedModifier) {
        return BehaviorBuilder.create(i -> i.group(
                i.absent(MemoryModuleType.WALK_TARGET),
                i.present(MemoryModuleType.JOB_SITE),
                i.registered(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)
        ).apply(i, (walkTarget, jobSite, cantReachSince) -> (level, entity, timestamp) -> {
            final Villager villager = (Villager) entity;

            return ModProfiler.time(ModProfiler.Section.STAY_AT_SHOP, () -> {
                // Amortize: only re-evaluate once a second. The entity id
                // staggers the herd across ticks so not everyone does work on
                // the same server tick.
                if ((timestamp + villager.getId()) % CHECK_INTERVAL != 0) return false;

                final FairTradeConfig config = ConfigManager.get();
                if (!config.enabled || !config.features.stayAtShop) return false;

                final var spot = Counter.spotOf(villager, level, timestamp);
                if (spot.isPresent()) {
                    // Returning false when already on the spot leaves the villager idle there
                    // instead of re-issuing the same walk target every second.
                    if (Counter.isAt(villager, spot.get())) return false;
                    walkTarget.set(new WalkTarget(spot.get(), speedModifier, 0));
                    return true;
                }

                final GlobalPos site = i.get(jobSite);
                final double atShopRadius = config.detection.atShopRadius;
                // A job site in another dimension cannot be walked to, so it is ignored rather
                // than compared by position.
                if (!site.dimension().equals(level.dimension())) return false;
                // Squared distances avoid a square root; with a radius of 4 the villager is left
                // alone while within 16 squared blocks of the site centre.
                if (site.pos().distToCenterSqr(villager.position()) <= atShopRadius * atShopRadius) return false;

                // back off for a while after the walk target could not be reached
                final Optional<Long> unreachableSince = i.tryGet(cantReachSince);
                // With a backoff of 200 ticks, a failure recorded at tick 1000 suppresses new
                // attempts until tick 1200.
                final boolean recentlyFailed = unreachableSince.isPresent()
                        && timestamp - unreachableSince.get() < UNREACHABLE_BACKOFF;
                if (recentlyFailed) return false;

                final var profession = villager.getVillagerData().profession();

                if (config.stayAtShop.ignoredProfessions.contains(ShopRuleManager.professionId(profession).toString())) return false;

                // only head back to a shop of at least tier 1
                if (ShopRegistry.INSTANCE.get(level, site.pos(), profession, false).tier() < 1) return false;

                // Completion range 1 lets the villager stop next to the workstation, which it
                // cannot stand inside.
                walkTarget.set(new WalkTarget(site.pos(), speedModifier, 1));
                return true;
            });
        }));
    }
}
