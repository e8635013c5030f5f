package com.fensalia.fairtrade.contract;

/** The pure decisions of the contract, kept free of the game. */
public final class ContractMath {

	private ContractMath() {
	}

	/**
	 * Whether an employment has lapsed: its employer has been away for at least
	 * {@code absentDays} game days. {@code lastSeen <= 0} means the employer has not been
	 * recorded yet, which is not a lapse; {@code absentDays <= 0} never lapses.
	 */
	public static boolean lapsed(long lastSeen, long now, int absentDays) {
		if (lastSeen <= 0 || absentDays <= 0) return false;
		// A game day is 24000 ticks, and the long literal keeps the product from overflowing an
		// int: 3 days gives a threshold of 72000.
		long threshold = absentDays * 24000L;
		return now - lastSeen >= threshold;
	}
}
