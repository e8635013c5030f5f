package com.fensalia.fairtrade.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.ToDoubleFunction;

/** Рыночный запас товара: на сколько суток его хватит поселению и как от этого зависит цена. */
public record MarketMath(
		double deficitDays,
		double surplusFromDays,
		double fullDays,
		double deficitPrice,
		double surplusPrice,
		double needPrice,
		int villagersPerTrade
) {

	/** Насыщенность рынка. */
	public enum Level {
		DEFICIT("deficit"),
		NORMAL("normal"),
		SURPLUS("surplus"),
		FULL("full");

		private final String key;

		Level(String key) {
			this.key = key;
		}

		/** Хвост ключа перевода. */
		public String key() {
			return key;
		}
	}

	/** Сделок в сутки: по одной на каждые {@code villagersPerTrade} жителей, но не меньше одной. */
	public int tradesPerDay(int villagers) {
		// Example: 7 villagers and villagersPerTrade 3 give ceil(7/3) = 3 trades; a value of 0 or
		// less is treated as 1.
		return Math.max(1, Math.ceilDiv(Math.max(villagers, 0), Math.max(villagersPerTrade, 1)));
	}

	/** Суточное потребление: партия за сделку на число сделок из {@link #tradesPerDay}, зажатое в пределы int. */
	public int dailyUse(int unit, int villagers) {
		// The long product and the clamp stop a large unit times trades from overflowing int; the
		// result is never below 1.
		return (int) Math.clamp((long) Math.max(unit, 1) * tradesPerDay(villagers), 1L, Integer.MAX_VALUE);
	}

	/** На сколько суток хватит запаса; при неположительном потреблении — 0. */
	public static double days(int stock, int dailyUse) {
		return dailyUse > 0 ? (double) Math.max(stock, 0) / dailyUse : 0.0;
	}

	/** Насыщенность рынка по числу суток запаса. */
	public Level level(double days) {
		// Thresholds are checked from the top down, so if fullDays is not above surplusFromDays,
		// SURPLUS is never returned.
		if (days >= fullDays) {
			return Level.FULL;
		}
		if (days >= surplusFromDays) {
			return Level.SURPLUS;
		}
		return days < deficitDays ? Level.DEFICIT : Level.NORMAL;
	}

	/**
	 * Множитель цены по запасу: в зоне избытка плавно меняется от 1 до
	 * {@code surplusPrice}; нужный поселению товар дополнительно умножается на
	 * {@link #needPrice}.
	 */
	public double price(double days, boolean need) {
		double base = switch (level(days)) {
			case DEFICIT -> deficitPrice;
			case NORMAL -> 1.0;
			// Linear interpolation. Example: surplusFrom 5, full 10, surplusPrice 0.5, days 7.5
			// gives 0.75.
			case SURPLUS -> 1.0 + (surplusPrice - 1.0) * (days - surplusFromDays) / (fullDays - surplusFromDays);
			case FULL -> surplusPrice;
		};
		return need ? base * needPrice : base;
	}

	/** Начальный запас — середина между порогами дефицита и избытка. */
	public int startingStock(int dailyUse) {
		// The product is taken in double and rounded; large values saturate at Integer.MAX_VALUE
		// through the cast.
		return (int) Math.round(dailyUse * (deficitDays + surplusFromDays) / 2.0);
	}

	/** Остаток после {@code days} суток потребления, не ниже нуля. */
	public static int consume(int stock, int dailyUse, long days) {
		if (days <= 0) {
			return stock;
		}
		// For a very large day count, spent saturates instead of overflowing, which drives the
		// stock to zero.
		long spent = days >= Integer.MAX_VALUE ? Long.MAX_VALUE : (long) dailyUse * days;
		return (int) Math.max(0, stock - spent);
	}

	/** Целых суток в запасе. */
	public static int wholeDays(int stock, int dailyUse) {
		// The epsilon makes a quotient like 2.9999999 count as 3 whole days.
		return (int) Math.floor(days(stock, dailyUse) + 1e-9);
	}

	/**
	 * До {@code count} товаров с запасом ниже порога избытка, самые дефицитные
	 * первыми; равные перемешиваются детерминированно от {@code shuffleSeed}.
	 */
	public <T> List<T> needs(List<T> items, ToDoubleFunction<T> days, long shuffleSeed, int count) {
		List<T> low = new ArrayList<>();
		for (T item : items) {
			if (days.applyAsDouble(item) < surplusFromDays) {
				low.add(item);
			}
		}
		// The shuffle must come before the sort: the sort is stable, so ties keep their seeded
		// shuffled order.
		Collections.shuffle(low, new Random(shuffleSeed));
		low.sort(Comparator.comparingDouble(days));
		// The copy detaches the result from the sublist view of low; a negative count yields an
		// empty list.
		return List.copyOf(low.subList(0, Math.min(Math.max(count, 0), low.size())));
	}
}
