package com.fensalia.fairtrade.blueprint;

/** Who may build a blueprint instantly. */
public enum InstantBuild {
	/**
	 * The order of the constants matters if they are ever stored or sent by ordinal.
	 */
	CREATIVE,
	OPERATORS,
	NEVER
}
