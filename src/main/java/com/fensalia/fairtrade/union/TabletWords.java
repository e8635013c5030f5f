/*
 * Stateless helpers that turn union numbers (points, thresholds, offences, fatigue, days) into
 * enums whose key() strings identify the words to show. Each classifier stands on its own, and the
 * flag arguments take precedence over the numbers.
 */
package com.fensalia.fairtrade.union;

/**
 * 組合の板に表示する状態を，言葉のキーへ分類する。
 */
public final class TabletWords {
	private TabletWords() {}

	/**
	 * つぶやき始める点数。閾値の34%（切り上げ，最低1）。
	 */
	public static int murmurAt(int threshold) {
		// For example, threshold 10 gives ceil(3.4) = 4, and a threshold of 0 or below gives 1.
		return Math.max(1, (int) Math.ceil(Math.max(1, threshold) * 0.34));
	}

	public enum Amount {
		A_LITTLE("a_little"),
		A_LOT("a_lot");

		private final String key;

		Amount(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/**
	 * 閾値の半分以上なら「たくさん」。
	 */
	public static Amount amount(int points, int threshold) {
		// For example, with threshold 10, 5 points is A_LOT and 4 points is A_LITTLE.
		return points * 2 >= threshold ? Amount.A_LOT : Amount.A_LITTLE;
	}

	public enum Mood {
		CALM("calm"),
		GRUMBLING_A_LITTLE("grumbling_a_little"),
		GRUMBLING("grumbling"),
		RALLY_SOON("rally_soon"),
		RALLY_PLANNED("rally_planned"),
		RALLYING("rallying"),
		BOYCOTT("boycott");

		private final String key;

		Mood(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/**
	 * 閾値に対する割合で不満の段階を決める。
	 * ボイコット・集会中・集会予定のほうが優先。
	 */
	public static Mood mood(int points, int threshold, boolean planned, boolean active, boolean boycott) {
		if (boycott) {
			return Mood.BOYCOTT;
		}
		if (active) {
			return Mood.RALLYING;
		}
		if (planned) {
			return Mood.RALLY_PLANNED;
		}
		if (points <= 0) {
			return Mood.CALM;
		}
		// For example, with threshold 10, 3 points gives GRUMBLING_A_LITTLE, 7 gives GRUMBLING,
		// and 8 or more, including anything past the threshold, gives RALLY_SOON.
		var share = (double) points / Math.max(1, threshold);
		return share < 0.34 ? Mood.GRUMBLING_A_LITTLE
				: share < 0.75
				? Mood.GRUMBLING : Mood.RALLY_SOON;
	}

	public enum Left {
		NONE("left_none"),
		ONE("left_one"),
		FEW("left_few"),
		MANY("left_many");

		private final String key;

		Left(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/**
	 * 閾値までに要る違反回数をおおまかに分類する。
	 * 1回の違反をoffence点として数える。
	 */
	public static Left left(int points, int threshold, int offence) {
		var need = threshold - points;
		if (need <= 0) {
			return Left.NONE;
		}
		// Ceiling division with the offence size floored at 1, the same arithmetic as
		// offencesLeft. For example, points 5, threshold 20 and offence 4 give need 15, then (15 +
		// 3) / 4 = 4, which is MANY.
		var offences = (need + Math.max(1, offence) - 1) / Math.max(1, offence);
		return offences <= 1 ? Left.ONE : offences <= 3 ? Left.FEW : Left.MANY;
	}

	/** 閾値までに要る違反回数（切り上げ）。 */
	public static int offencesLeft(int points, int threshold, int offence) {
		var need = threshold - points;
		return need <= 0 ? 0 : (need + Math.max(1, offence) - 1) / Math.max(1, offence);
	}

	public enum When {
		NOT_PLANNED("when_not_planned"),
		NOW("when_now"),
		TODAY("when_today"),
		TOMORROW("when_tomorrow"),
		FEW_DAYS("when_few_days");

		private final String key;

		When(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/** 集会がいつかを大まかな言葉で返す。 */
	public static When when(boolean planned, boolean active, long today, long day) {
		if (active) {
			return When.NOW;
		}
		if (!planned) {
			return When.NOT_PLANNED;
		}
		var days = day - today;
		// A day already past still reads as TODAY.
		return days <= 0 ? When.TODAY : days == 1 ? When.TOMORROW : When.FEW_DAYS;
	}

	public enum Tiredness {
		FRESH("fresh"),
		A_LITTLE_TIRED("a_little_tired"),
		TIRED("tired"),
		VERY_TIRED("very_tired"),
		SICK("sick");

		private final String key;

		Tiredness(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/** 疲労の段階。病気が最優先で，tiredAtの半分を過ぎたら少し疲れている。 */
	public static Tiredness tiredness(double fatigue, double tiredAt, double exhaustedAt, boolean sick) {
		if (sick) {
			return Tiredness.SICK;
		}
		if (fatigue >= exhaustedAt) {
			return Tiredness.VERY_TIRED;
		}
		if (fatigue >= tiredAt) {
			return Tiredness.TIRED;
		}
		// For example, with tiredAt 10 and exhaustedAt 20, fatigue 5 is A_LITTLE_TIRED, 10 is
		// TIRED and 20 is VERY_TIRED.
		return fatigue >= tiredAt / 2.0 && fatigue > 0 ? Tiredness.A_LITTLE_TIRED : Tiredness.FRESH;
	}

	/** exhaustedAtを100%とした疲労の百分率（上限なし）。 */
	public static int fatiguePercent(double fatigue, double exhaustedAt) {
		// Negative fatigue counts as 0, and the 1e-6 floor avoids dividing by zero. For example,
		// fatigue 30 against exhaustedAt 20 gives 150.
		return (int) Math.round(Math.max(0, fatigue) * 100.0 / Math.max(1e-6, exhaustedAt));
	}

	public enum Days {
		TODAY("days_today"),
		TOMORROW("days_tomorrow"),
		FEW("days_few");

		private final String key;

		Days(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/** 残り日数の読み方。1日以下は今日，2日は明日，それより先は数日後。 */
	public static Days days(long left) {
		// Zero or negative values also read as TODAY.
		return left <= 1 ? Days.TODAY : left == 2 ? Days.TOMORROW : Days.FEW;
	}
}
