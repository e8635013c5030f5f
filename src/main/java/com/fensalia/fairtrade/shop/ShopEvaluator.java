/*
 * Scores one anchor against the rule resolved for its profession. A single ShopContext is shared
 * by every condition so scans and lookups are computed once. All required conditions are tested,
 * then all scored ones, with points and tier bounds gathered along the way. ShopScoring turns
 * these totals into the score, which is wrapped with the reports in a ShopEvaluation stamped with
 * the current game time.
 */
package com.fensalia.fairtrade.shop;

import com.fensalia.fairtrade.core.ShopScoring;
import com.fensalia.fairtrade.shop.rule.ConditionResult;
import com.fensalia.fairtrade.shop.rule.ShopCondition;
import com.fensalia.fairtrade.shop.rule.ShopRule;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class ShopEvaluator {
   private ShopEvaluator() {
   }

   public static ShopEvaluation evaluate(ServerLevel level, BlockPos anchor, Holder<VillagerProfession> profession) {
      Identifier professionId = ShopRuleManager.professionId(profession);
      ShopRuleManager.Resolved resolved = ShopRuleManager.INSTANCE.ruleFor(professionId);
      ShopRule rule = resolved.rule();
      ShopContext context = new ShopContext(level, anchor, profession, rule.scanRadius(), rule.scanHeight());
      boolean requiredMet = true;
      List<ShopEvaluation.Report> required = new ArrayList<>(rule.required().size());

      // Every required condition is tested even after one fails, so each gets a report; a single
      // failure leaves requiredMet false through the &=.
      for (ShopCondition condition : rule.required()) {
         ConditionResult result = condition.test(context);
         requiredMet &= result.passed();
         required.add(new ShopEvaluation.Report(condition, result.passed(), 0, result.detail(), result.matches(), 0, 0, 0));
      }

      int points = 0;
      int tier2Points = 0;
      int lockedTier = 0;
      int grantedTier = 0;
      List<ShopEvaluation.Report> scored = new ArrayList<>(rule.scored().size());

      for (ShopRule.ScoredCondition entry : rule.scored()) {
         ConditionResult result = entry.condition().test(context);
         if (result.passed()) {
            points += entry.points();
            // Only entries flagged countsForTier2 add here; passing entries of 3 (flagged) and 2
            // (unflagged) give points 5 and tier2Points 3.
            tier2Points += entry.countsForTier2() ? entry.points() : 0;
            // Keeps the highest grantsTier among passing entries, starting from 0.
            grantedTier = Math.max(grantedTier, entry.grantsTier());
         } else if (entry.requiredFor() > 0) {
            // Keeps the lowest positive requiredFor among failing entries, with 0 meaning none;
            // failures with requiredFor 3 and 2 give 2.
            lockedTier = lockedTier == 0 ? entry.requiredFor() : Math.min(lockedTier, entry.requiredFor());
         }

         scored.add(
            new ShopEvaluation.Report(
               entry.condition(), result.passed(), entry.points(), result.detail(), result.matches(), entry.requiredFor(), entry.fromTier(), entry.grantsTier()
            )
         );
      }

      ShopScoring.Score score = ShopScoring.score(
         requiredMet, points, tier2Points, rule.maxPoints(), rule.maxTier2Points(), rule.thresholds().tier2(), rule.thresholds().tier3(), lockedTier, grantedTier
      );
      // The resolved rule id is stored next to the profession id, so the report shows which rule
      // was applied.
      return new ShopEvaluation(professionId, resolved.id(), anchor.immutable(), required, scored, score, level.getGameTime());
   }
}
