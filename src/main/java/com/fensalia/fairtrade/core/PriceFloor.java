package com.fensalia.fairtrade.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Разбивка цены сделки на составляющие и нижний предел цены. Разбивка
 * передаётся упакованной в список чисел ({@link #pack}/{@link #unpack}).
 */

public final class PriceFloor {

	private static final double EPSILON = 1e-9;

	/** Доля скидки героя деревни при нулевом уровне эффекта. */
	private static final double HERO_SHARE = 0.30;

	/** Прибавка к доле скидки героя за каждый уровень эффекта. */
	private static final double HERO_SHARE_PER_LEVEL = 0.0625;

	private PriceFloor() {
	}

	/** Доля пола цены: после недавнего плохого обращения — не ниже {@code floorAfterMistreatment}. */
	public static double floor(boolean mistreatedRecently, double floor, double floorAfterMistreatment) {
		return mistreatedRecently ? Math.max(floor, floorAfterMistreatment) : floor;
	}

	/** Нижний предел цены в монетах, не меньше 1; 0 — пола нет. */
	public static int floorPrice(int base, double floorFraction) {
		if (base <= 0 || floorFraction <= 0) {
			return 0;
		}
		// Subtracting the epsilon stops a float product just above a whole number from rounding
		// up. Example: base 10, fraction 0.3 gives 3; any positive fraction gives at least 1.
		return Math.max(1, (int) Math.ceil(base * Math.min(1.0, floorFraction) - EPSILON));
	}

	/** Скидка героя деревни в монетах; при отрицательном уровне или неположительной базе — 0. */
	public static int heroDiscount(int base, int heroLevel) {
		if (heroLevel < 0 || base <= 0) {
			return 0;
		}
		// Example: level 2 gives share 0.425, so base 20 gives 8. The share grows past 1 above
		// level 11, so the discount can exceed the base.
		return Math.max(1, (int) Math.floor((HERO_SHARE + HERO_SHARE_PER_LEVEL * heroLevel) * base));
	}

	/** Скидка за репутацию в монетах, округлённая вниз. */
	public static int reputationDiscount(int reputation, float multiplier) {
		return (int) Math.floor(reputation * multiplier);
	}

	/**
	 * Разбивка одной сделки: vanilla-дельта {@code vanillaDiff} раскладывается на
	 * скидку героя, скидку за излечение (не больше отрицательного остатка) и остаток
	 * репутации. Поверх идут наценка {@code markup} и подъём до пола цены.
	 */
	public static Breakdown breakdown(int base, int vanillaDiff, int curedCost, float reputationMultiplier, int heroLevel, int markup, double floor) {
		// Hero discount is negative; repDelta is what remains of vanillaDiff after the hero part
		// is removed.
		int heroGoody = -heroDiscount(base, heroLevel);
		int repDelta = vanillaDiff - heroGoody;
		int curedDelta = 0;
		if (repDelta < 0 && curedCost > 0) {
			int avail = Math.max(0, reputationDiscount(curedCost, reputationMultiplier));
			// The cured part takes at most the negative remainder, so repDelta never flips sign
			// because of it.
			curedDelta = -Math.min(-repDelta, avail);
			repDelta -= curedDelta;
		}
		int floorPrice = floorPrice(base, floor);
		int marked = base + vanillaDiff + markup;
		// The floor is compared against the price with markup but before any raise; raised is the
		// amount lifted back up to the floor.
		int floorDelta = floorPrice > 0 ? Math.max(0, floorPrice - marked) : 0;
		return new Breakdown(base, curedDelta, repDelta, heroGoody, markup, floorPrice, floorDelta);
	}

	/** Упаковывает разбивки подряд в список чисел. */
	public static List<Integer> pack(List<Breakdown> breakdowns) {
		List<Integer> numbers = new ArrayList<>(breakdowns.size() * Breakdown.SIZE);
		for (Breakdown delta : breakdowns) {
			delta.writeTo(numbers);
		}
		return numbers;
	}

	/** Разбор обратно; неполный хвост пропускается. */
	public static List<Breakdown> unpack(List<Integer> numbers) {
		List<Breakdown> breakdowns = new ArrayList<>(numbers.size() / Breakdown.SIZE);
		// Order of fields must match writeTo; a trailing group shorter than SIZE is dropped.
		for (int o = 0; o + Breakdown.SIZE <= numbers.size(); o += Breakdown.SIZE) {
			breakdowns.add(new Breakdown(numbers.get(o), numbers.get(o + 1), numbers.get(o + 2),
					numbers.get(o + 3), numbers.get(o + 4), numbers.get(o + 5), numbers.get(o + 6)));
		}
		return breakdowns;
	}

	/**
	 * Составляющие цены одной сделки: все поля, кроме {@code base} и {@code floor},
	 * — дельты к базе; {@code floor} — пол цены в монетах.
	 */
	public record Breakdown(int base, int cured, int reputation, int hero, int markup, int floor, int raised) {

		/** Чисел на одну разбивку в упаковке. */
		public static final int SIZE = 7;

		/** Сумма всех дельт к базе. */
		public int diff() {
			return cured + reputation + hero + markup + raised;
		}

		/** Итоговая цена = {@code base + diff}. */
		public int price() {
			return base + diff();
		}

		/**
		 * The field order here is the packing contract with unpack and SIZE.
		 */
		private void writeTo(List<Integer> out) {
			out.addAll(List.of(base, cured, reputation, hero, markup, floor, raised));
		}
	}
}
