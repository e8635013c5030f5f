/*
 * Caches evaluations by dimension and anchor so repeated lookups reuse a result instead of
 * rescanning. A cached entry is returned only when the caller does not force a fresh run, the
 * anchor still holds a matching job site, the entry is younger than the configured time-to-live
 * and it was made for the same profession. Any other lookup re-evaluates, and every lookup is
 * timed under the shop-evaluation profiler section.
 */
package com.fensalia.fairtrade.shop;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class ShopRegistry {
   public static final ShopRegistry INSTANCE = new ShopRegistry();
   /**
    * Expired entries are purged only once the map exceeds this size; below it they stay until
    * replaced or invalidated.
    */
   private static final int SWEEP_THRESHOLD = 256;
   private final Map<GlobalPos, ShopEvaluation> cache = new HashMap<>();

   private ShopRegistry() {
   }

   public ShopEvaluation get(ServerLevel level, BlockPos anchor, Holder<VillagerProfession> profession, boolean fresh) {
      long started = ModProfiler.start();

      try {
         return this.lookUp(level, anchor, profession, fresh);
      } finally {
         ModProfiler.stop(ModProfiler.Section.SHOP_EVALUATION, started);
      }
   }

   private ShopEvaluation lookUp(ServerLevel level, BlockPos anchor, Holder<VillagerProfession> profession, boolean fresh) {
      GlobalPos key = GlobalPos.of(level.dimension(), anchor.immutable());
      long now = level.getGameTime();
      // Converts seconds to ticks at 20 per second; 30 seconds gives 600 ticks.
      long ttl = ConfigManager.get().detection.cacheTtlSeconds * 20L;
      boolean anchorExists = level.getPoiManager().exists(anchor, profession.value().heldJobSite());
      ShopEvaluation cached = this.cache.get(key);
      // With ttl 600, an entry stamped at tick 1000 is served through tick 1599 and re-evaluated
      // from 1600.
      if (!fresh && anchorExists && cached != null && now - cached.evaluatedAt() < ttl && cached.profession().equals(ShopRuleManager.professionId(profession))) {
         return cached;
      } else {
         ShopEvaluation evaluation = ShopEvaluator.evaluate(level, anchor, profession);
         // A result for an anchor without its job site is still returned but not cached, and any
         // stale entry for that key is dropped.
         if (anchorExists) {
            this.cache.put(key, evaluation);
            this.sweep(now, ttl);
         } else {
            this.cache.remove(key);
         }

         return evaluation;
      }
   }

   public void invalidate(GlobalPos anchor) {
      this.cache.remove(anchor);
   }

   public void clear() {
      this.cache.clear();
   }

   public int size() {
      return this.cache.size();
   }

   private void sweep(long now, long ttl) {
      if (this.cache.size() > SWEEP_THRESHOLD) {
         this.cache.values().removeIf(evaluation -> now - evaluation.evaluatedAt() >= ttl);
      }
   }
}
