package com.fensalia.fairtrade.core;

/**
 * Уровень лавки по набранным очкам: без обязательных условий — 0, иначе 1–3
 * по порогам; выданный уровень поднимает, запертый — ограничивает сверху.
 */
public final class ShopScoring {

	/** Наивысший уровень лавки. */
	public static final int MAX_TIER = 3;

	private ShopScoring() {
	}

	/** Оценка, где очки для второго уровня совпадают с общими, без запрета и выданного уровня. */
	public static Score score(
			boolean requiredMet, int points, int maxPoints, int tier2Threshold, int tier3Threshold) {
		return score(requiredMet, points, points, maxPoints, maxPoints, tier2Threshold, tier3Threshold, 0, 0);
	}

	/** Оценка без выданного уровня. */
	public static Score score(
			boolean requiredMet, int points, int tier2Points, int maxPoints, int maxTier2Points,
			int tier2Threshold, int tier3Threshold, int lockedTier) {
		return score(requiredMet, points, tier2Points, maxPoints, maxTier2Points,
				tier2Threshold, tier3Threshold, lockedTier, 0);
	}

	/**
	 * Уровень лавки: второй — по {@code tier2Points}, третий — по {@code points}
	 * (порог третьего не ниже порога второго). {@code grantedTier} поднимает уровень,
	 * если обязательные условия выполнены; {@code lockedTier > 0} держит уровень ниже себя.
	 */
	public static Score score(
			boolean requiredMet, int points, int tier2Points, int maxPoints, int maxTier2Points,
			int tier2Threshold, int tier3Threshold, int lockedTier, int grantedTier) {
		// A tier3 threshold below tier2 is lifted to it, and that lifted value is what is stored
		// in Score.
		int forLastTier = Math.max(tier2Threshold, tier3Threshold);
		int tier = !requiredMet ? 0
				: tier2Points < tier2Threshold ? 1
				: points >= forLastTier ? ShopScoring.MAX_TIER : 2;
		if (requiredMet) {
			// A granted tier applies only when required conditions are met, so it cannot lift a
			// shop above 0 by itself.
			tier = Math.max(tier, grantedTier);
		}
		if (lockedTier > 0) {
			// The lock runs after the grant and wins over it. Example: lockedTier 2 caps at 1;
			// lockedTier 1 forces 0.
			tier = Math.min(tier, lockedTier - 1);
		}
		return new Score(tier, points, tier2Points, maxPoints, maxTier2Points,
				tier2Threshold, forLastTier, lockedTier, grantedTier);
	}

	/** Итог оценки лавки. */
	public record Score(int tier, int points, int tier2Points, int maxPoints, int maxTier2Points,
						int tier2Threshold, int tier3Threshold, int lockedTier, int grantedTier) {

		/** Следующий уровень, или {@code -1}, если уровень уже наивысший. */
		public int nextTier() {
			return tier >= MAX_TIER ? -1 : tier + 1;
		}

		/** Сколько очков не хватает до {@link #nextTier}. */
		public int pointsToNextTier() {
			return switch (tier) {
				// Tier 0 reports 0 points missing because reaching tier 1 depends on required
				// conditions, not points.
				case 1 -> Math.max(0, tier2Threshold - tier2Points);
				case 2 -> Math.max(0, tier3Threshold - points);
				default -> 0;
			};
		}

		/** Следующий уровень заперт {@code lockedTier}. */
		public boolean nextTierLocked() {
			return lockedTier > 0 && nextTier() >= lockedTier;
		}

		/** Достижим ли следующий уровень при наибольших возможных очках. */
		public boolean nextTierReachable() {
			return switch (tier) {
				case 0 -> true;
				case 1 -> maxTier2Points >= tier2Threshold;
				// This uses the stored, possibly lifted, tier3 threshold.
				case 2 -> maxPoints >= tier3Threshold;
				default -> false;
			};
		}
	}
}
