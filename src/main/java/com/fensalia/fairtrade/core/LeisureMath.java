package com.fensalia.fairtrade.core;

/**
 * Досуг жителя: сколько дней подряд он не выходил из дома и какое от этого
 * настроение. Чистая математика без MC.
 */
public record LeisureMath(int gloomyAfterDays) {

	public enum Mood {
		FINE("fine"),
		BORED("bored"),
		GLOOMY("gloomy");

		private final String key;

		Mood(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}

	/** Сколько тиков бодрствования нужно, чтобы день без выхода засчитался. */
	public static final int MIN_AWAKE_TICKS = 3000;

	/** Длина суток в тиках. */
	public static final long TICKS_PER_DAY = 24_000L;

	/** Настроение по числу дней без выхода из дома. */
	public Mood mood(int leisureDays) {
		// Zero or negative days are FINE, and a gloomyAfterDays of 1 or less makes every positive
		// count GLOOMY.
		if (leisureDays <= 0) {
			return Mood.FINE;
		}
		return leisureDays < gloomyAfterDays ? Mood.BORED : Mood.GLOOMY;
	}

	/** Номер суток для момента {@code dayTime}; {@code floorDiv} верен и для отрицательных значений. */
	public static long day(long dayTime) {
		return Math.floorDiv(dayTime, TICKS_PER_DAY);
	}

	/**
	 * Итог дня: выход из дома обнуляет счёт, а день без выхода с достаточным
	 * бодрствованием прибавляет один.
	 */
	public static int closeDay(int leisureDays, int awakeTicks, boolean wentOut) {
		if (wentOut) {
			return 0;
		}
		// A day with too little time awake, such as sleeping through most of it, leaves the count
		// unchanged rather than resetting it.
		return awakeTicks >= MIN_AWAKE_TICKS ? leisureDays + 1 : leisureDays;
	}
}
