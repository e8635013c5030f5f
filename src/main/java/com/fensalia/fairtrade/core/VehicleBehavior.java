package com.fensalia.fairtrade.core;

/**
 * Как поступает торговец, сидящий в транспорте.
 */
public enum VehicleBehavior {
	/** Отказывается торговать. */
	REFUSE,
	/** Торгует, но транспорт даёт штраф к цене наравне с остальными. */
	PENALTY
}
