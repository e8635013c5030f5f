package com.fensalia.fairtrade.core;

/**
 * Перевод множителя цены в дельту монет и в проценты.
 *
 * <p>Разбивка цены живёт отдельно — {@link PriceFloor}.
 */

public final class PriceMath {

	private static final double EPSILON = 1e-9;

	private PriceMath() {
	}

	/**
	 * Дельта монет {@code base × (multiplier − 1)} с сохранением знака, модуль
	 * округляется с половины вверх. При {@code baseCount <= 0} или неконечном либо
	 * неположительном множителе — {@code 0}.
	 */
	public static int delta(int baseCount, double multiplier) {
		if (baseCount <= 0 || !Double.isFinite(multiplier) || multiplier <= 0) {
			return 0;
		}
		double raw = baseCount * (multiplier - 1.0);
		// Rounding is applied to the absolute value, so halves round away from zero symmetrically.
		// Example: -2.5 gives -3.
		int magnitude = (int) Math.floor(Math.abs(raw) + 0.5 + EPSILON);
		return raw < 0 ? -magnitude : magnitude;
	}

	/** Множитель → изменение в целых процентах: {@code 1.1 → 10}, {@code 0.96 → -4}. */
	public static int percent(double multiplier) {
		return (int) Math.round((multiplier - 1.0) * 100.0);
	}

	/** Знак + процент для вывода игроку: {@code 1.5 → "+50%"}, {@code 0.96 → "-4%"}. */
	public static String percentText(double multiplier) {
		int percent = percent(multiplier);
		// Zero prints as "0%" with no sign, and negatives carry their own minus.
		return (percent > 0 ? "+" : "") + percent + "%";
	}
}
