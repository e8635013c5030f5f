package com.fensalia.fairtrade.order;

/**
 * The rules of the order slip: which signature the form needs and where it
 * leaves the form, what the slip shows, and the number it stamps.
 */
public final class OrderForm {
	private static final int NUMBER_DIGITS = 10000;

	private OrderForm() {
	}

	public enum Stage {
		/** The order before it is signed. */
		DRAFT("draft"),
		/** Signed and waiting to be ready. */
		WAITING("waiting"),
		/** Ready: the receipt waits to be signed. */
		READY("ready"),
		/** Collected: the final receipt, stamped. */
		DONE("done"),
		/** No live order remains. */
		GONE("gone");

		private final String key;

		Stage(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}

		public static Stage byKey(String key) {
			for (Stage stage : values()) {
				if (stage.key.equals(key)) {
					return stage;
				}
			}

			// An unknown or null key reads as WAITING instead of failing.
			return WAITING;
		}
	}

	public enum Mode {
		/** Read only. */
		READ,
		/** The customer's signature opens the order. */
		SIGN_ORDER,
		/** The receipt is signed on collection. */
		SIGN_RECEIPT
	}

	/** The mode a stage opens in; a ready receipt is signed only once handed to the master. */
	public static Mode mode(Stage stage, boolean handedToMaster) {
		if (stage == Stage.DRAFT) {
			return Mode.SIGN_ORDER;
		}

		// A ready receipt stays read-only until it is handed to the master.
		return stage == Stage.READY && handedToMaster ? Mode.SIGN_RECEIPT : Mode.READ;
	}

	/** Whether the form currently awaits a signature. */
	public static boolean signing(Stage stage, Mode mode) {
		return stage == Stage.DRAFT && mode == Mode.SIGN_ORDER
				|| stage == Stage.READY && mode == Mode.SIGN_RECEIPT;
	}

	/** The stage a signature moves the form to. */
	public static Stage signed(Stage stage) {
		return switch (stage) {
			case DRAFT -> Stage.WAITING;
			case READY -> Stage.DONE;
			// Other stages are unchanged by a signature.
			default -> stage;
		};
	}

	public static boolean showsReceipt(Stage stage, Mode mode) {
		return stage == Stage.DONE || mode == Mode.SIGN_RECEIPT;
	}

	/** The stamp appears only once the order is collected. */
	public static boolean stamped(Stage stage) {
		return stage == Stage.DONE;
	}

	/** Only an unsigned draft can be refused. */
	public static boolean refusable(Stage stage, Mode mode) {
		return stage == Stage.DRAFT && mode == Mode.SIGN_ORDER;
	}

	/**
	 * A stored order read back into its stage: collected orders are done,
	 * missing ones gone, the rest ready or waiting.
	 */
	public static Stage ofOrder(boolean collected, boolean exists, boolean ready) {
		if (collected) {
			return Stage.DONE;
		}

		if (!exists) {
			return Stage.GONE;
		}

		return ready ? Stage.READY : Stage.WAITING;
	}

	/** A customer's receipt read back into its stage. */
	public static Stage ofTicket(boolean collected, boolean ready) {
		return collected ? Stage.DONE : ready ? Stage.READY : Stage.WAITING;
	}

	/**
	 * The "x days" readout of a countdown: the ceiling of the work days that
	 * still have to pass, at least a single day once anything at all is
	 * left — and zero days once nothing is.
	 */
	public static int daysLeft(int ticksLeft, int workDay) {
		if (ticksLeft <= 0) {
			return 0;
		}

		// A zero or negative work day is treated as 1 to avoid dividing by zero. For example,
		// 25000 ticks with a 24000-tick day gives ceil(1.04), which is 2 days.
		return Math.max(1, (int) Math.ceil((double) ticksLeft / Math.max(1, workDay)));
	}

	/**
	 * The days left on a filed order, estimated from the booked days and the
	 * days passed since ordering; always at least a day, and a clock running
	 * backwards never adds days.
	 */
	public static int estimatedDaysLeft(int days, long orderedDay, long today) {
		// Days passed are clamped to 0..Integer.MAX_VALUE before the int cast, so a backwards
		// clock subtracts nothing and a large gap cannot overflow. For example, 5 booked days
		// ordered on day 10 and read on day 13 gives 2.
		return Math.max(1, days - (int) Math.clamp(today - orderedDay, 0L, Integer.MAX_VALUE));
	}

	/** A ready order is collected once signed and paid. */
	public static boolean collects(Stage stage, boolean signed, boolean paid) {
		return stage == Stage.READY && signed && paid;
	}

	public static String number(int id) {
		// floorMod keeps negative ids in 0..9999, so -1 prints as 9999, and larger ids wrap, so
		// 12345 prints as 2345.
		return String.format("%04d", Math.floorMod(id, NUMBER_DIGITS));
	}
}
