package com.fensalia.fairtrade.core;

/**
 * Чистая модель фактов о торговце для разрешения состояния и множителя цены.
 * Значения передаются сюда как примитивы, чтобы ядро оставалось тестируемым
 * без Minecraft.
 */
public record TraderFacts(
		boolean inVehicle,
		boolean confined,
		boolean hasShop,
		int shopTier,
		boolean workHours,
		boolean atShop
) {

	/** Факты для странствующего торговца: считается, что он у лавки первого уровня и в рабочее время. */
	public static TraderFacts wanderer(boolean inVehicle, boolean confined) {
		// With these facts only vehicle and confinement can apply penalties, and the tier bonus is
		// always tier1.
		return new TraderFacts(inVehicle, confined, true, 1, true, true);
	}
}
