/*
 * Immutable outcome of one shop evaluation: reports for the required and scored conditions, the
 * resulting score, and the game tick it was taken at, which the registry compares against its
 * time-to-live.
 */
package com.fensalia.fairtrade.shop;

import com.fensalia.fairtrade.core.ShopScoring;
import com.fensalia.fairtrade.shop.rule.ShopCondition;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record ShopEvaluation(
   Identifier profession,
   Identifier ruleId,
   BlockPos anchor,
   List<ShopEvaluation.Report> required,
   List<ShopEvaluation.Report> scored,
   ShopScoring.Score score,
   long evaluatedAt
) {
   public ShopEvaluation {
      // copyOf stores unmodifiable snapshots, so later changes to the evaluator's lists cannot
      // alter a stored result.
      required = List.copyOf(required);
      scored = List.copyOf(scored);
   }

   public int tier() {
      return this.score.tier();
   }

   /**
    * Reports for required conditions always carry 0 for points, requiredFor, fromTier and
    * grantsTier.
    */
   public record Report(
      ShopCondition condition,
      boolean passed,
      int points,
      @Nullable Component detail,
      List<BlockPos> matches,
      int requiredFor,
      int fromTier,
      int grantsTier
   ) {
   }
}
