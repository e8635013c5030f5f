package com.fensalia.fairtrade.core;

/**
 * Дробное умножение опыта: с вероятностью, равной дробной части произведения,
 * XP округляется вверх, чтобы дробный «остаток» не таял на круглом бонусе.
 */
public final class ExperienceMath {

	private static final double EPSILON = 1e-9;

	private ExperienceMath() {
	}

	public static int scale(int xp, double multiplier, double randomRoll) {
		// Zero, negative or non-finite input returns xp unchanged rather than scaling to zero.
		if (xp <= 0 || !Double.isFinite(multiplier) || multiplier <= 0) {
			return xp;
		}

		double value = xp * multiplier;
		// EPSILON keeps a product like 2.9999999999 from flooring to 2 and then gaining a spurious
		// random point.
		int base = (int) Math.floor(value + EPSILON);
		double fraction = value - base;
		if (fraction > EPSILON) {
			// Example: xp 3, multiplier 1.5 gives 4.5, so the result is 4, or 5 when randomRoll <
			// 0.5.
			base += randomRoll < fraction ? 1 : 0;
		}
		return base;
	}
}
