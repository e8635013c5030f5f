package com.fensalia.fairtrade.core;

/**
 * Усталость жителя: копится за работой и в бодрствовании, спадает в отдыхе и во сне.
 * Усталость — число 0..{@link #MAX}: ноль — полон сил, {@value #MAX} — валится с ног.
 * Чистая математика без MC.
 */
public record FatigueMath(double workRate, double awakeRate, double restRate, double sleepRate,
						  double tiredAt, double exhaustedAt, double recoveredAt) {

	/** Предел усталости: ровно столько — «валит с ног». */
	public static final double MAX = 100.0;

	/** Уровень усталости; {@code key} — хвост ключа перевода. */
	public enum Level {
		RESTED("rested"),
		TIRED("tired"),
		EXHAUSTED("exhausted"),
		COLLAPSED("collapsed");

		private final String key;

		Level(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}

	/** Чем занят житель в текущий момент — определяет, копится усталость или спадает. */
	public enum Condition {
		WORKING,
		AWAKE,
		RESTING,
		SLEEPING
	}

	/** Копия, в которой отдых и сон снимают усталость в {@code factor} раз быстрее. */
	public FatigueMath withRecovery(double factor) {
		// Returning this for factor 1.0 avoids an allocation; any other factor, including zero,
		// builds a scaled copy.
		if (factor == 1.0) {
			return this;
		}
		return new FatigueMath(workRate, awakeRate, restRate * factor,
				sleepRate * factor, tiredAt, exhaustedAt, recoveredAt);
	}

	/** Усталость через {@code hours} часов в состоянии {@code condition}, зажатая в [0, {@link #MAX}]. */
	public double step(double current, Condition condition, double hours) {
		double rate = switch (condition) {
			case WORKING -> workRate;
			case AWAKE -> awakeRate;
			// Rest and sleep rates are stored as positive numbers and negated here, so configs
			// should keep them non-negative.
			case RESTING -> -restRate;
			case SLEEPING -> -sleepRate;
		};
		// The clamp keeps fatigue within 0..MAX even for a long step or a negative current value.
		return Math.clamp(current + rate * hours, 0.0, MAX);
	}

	/** Уровень усталости; при {@code collapsed} или полной шкале — {@link Level#COLLAPSED}. */
	public Level level(double fatigue, boolean collapsed) {
		// COLLAPSED is checked first, so a collapsed flag wins even at zero fatigue.
		if (collapsed || fatigue >= MAX) {
			return Level.COLLAPSED;
		}
		if (fatigue >= exhaustedAt) {
			return Level.EXHAUSTED;
		}
		return fatigue >= tiredAt ? Level.TIRED : Level.RESTED;
	}

	/** Отдохнул ли житель достаточно: усталость не выше {@code recoveredAt}. */
	public boolean recovered(double fatigue) {
		return fatigue <= recoveredAt;
	}

	/**
	 * Усталость через {@code ticks} тиков вперёд: каждый отрезок до конца часа
	 * (1000 тиков) идёт со скоростью, заданной слотом расписания. Считается не
	 * больше одних суток.
	 */
	public double skip(double fatigue, WorkSchedule schedule, long clock, long ticks,
					   boolean hasBed, boolean hasJob) {
		// Only one day is simulated; longer skips give the same result as exactly 24000 ticks.
		long left = Math.min(ticks, 24_000L);
		long at = clock;
		double f = fatigue;
		while (left > 0) {
			// Each chunk ends at the next hour boundary, so slotAt is asked once per hour.
			// Example: at 1250 with 5000 left, spent is 750.
			long spent = Math.min(left, 1000 - Math.floorMod(at, 1000L));
			Condition state = switch (schedule.slotAt(at)) {
				case REST -> hasBed ? Condition.SLEEPING : Condition.RESTING;
				case WORK -> hasJob ? Condition.WORKING : Condition.AWAKE;
				case IDLE, MEET -> Condition.AWAKE;
			};
			f = step(f, state, spent / 1000.0);
			at += spent;
			left -= spent;
		}
		return f;
	}

	/**
	 * Изменение усталости за сутки по расписанию: работа и бодрствование прибавляют,
	 * сон (или отдых без кровати) отнимает.
	 */
	public double dailyChange(WorkSchedule schedule, boolean hasBed) {
		int work = schedule.workHours();
		// Awake hours here include work hours, so work is subtracted to avoid counting them twice.
		int awake = schedule.awakeHours() - work;
		int rest = schedule.sleepHours();
		return work * workRate + awake * awakeRate - rest * (hasBed ? sleepRate : restRate);
	}
}
