package com.fensalia.fairtrade.core;

/**
 * Настраиваемые множители цены и режим их сочетания — неизменяемое значение,
 * чтобы ядро оставалось чистым и тестируемым без Minecraft.
 */
public record PricingSettings(
		double inVehicle,
		double confined,
		double noShop,
		double offHours,
		double away,
		double tier1,
		double tier2,
		double tier3,
		CombineMode combineMode,
		double multiplyCap,
		VehicleBehavior vehicleBehavior
) {

	/** Значения по умолчанию. */
	public static final PricingSettings DEFAULTS = new PricingSettings(
			3.0, 2.0, 1.5, 1.5, 1.25,
			1.0, 0.95, 0.9,
			CombineMode.MAX, 3.0,
			VehicleBehavior.REFUSE
	);

	/** Текущий множитель цены для одного активного штрафного состояния. */
	public double penalty(TraderState state) {
		// AT_SHOP is neutral at 1.0, so including it in a product or max leaves the result
		// unchanged.
		return switch (state) {
			case IN_VEHICLE -> inVehicle;
			case CONFINED -> confined;
			case NO_SHOP -> noShop;
			case OFF_HOURS -> offHours;
			case AWAY -> away;
			case AT_SHOP -> 1.0;
		};
	}

	/** Множитель цены у лавки по её уровню: 3 и выше — {@code tier3}, 2 — {@code tier2}, иначе {@code tier1}. */
	public double tierBonus(int shopTier) {
		// Tiers 0 and below, including the no-shop value, fall to tier1.
		return shopTier >= 3 ? tier3 : shopTier == 2 ? tier2 : tier1;
	}
}
