package com.fensalia.fairtrade.core;

import java.util.EnumSet;
import java.util.Set;

/** Собирает одновременно активные штрафы, определяя первичное состояние и единый множитель цены. */
public final class StateResolver {

	private StateResolver() {
	}

	public static TraderAssessment resolve(TraderFacts facts, PricingSettings settings) {
		// Первичное состояние — первое активное по порядку объявления в TraderState.
		EnumSet<TraderState> active = EnumSet.noneOf(TraderState.class);
		if (facts.inVehicle()) {
			active.add(TraderState.IN_VEHICLE);
		}
		if (facts.confined()) {
			active.add(TraderState.CONFINED);
		}
		if (!facts.hasShop()) {
			active.add(TraderState.NO_SHOP);
		}
		if (!facts.workHours()) {
			active.add(TraderState.OFF_HOURS);
		}
		// AWAY only when no other location or time cause applies, so it never stacks with NO_SHOP
		// or OFF_HOURS.
		if (facts.hasShop() && facts.workHours() && !facts.atShop()) {
			active.add(TraderState.AWAY);
		}

		if (active.isEmpty()) {
			// Even without penalties a tier below 1 is reported as 1, unlike the penalty branch,
			// which passes the raw tier.
			int tier = Math.max(1, facts.shopTier());
			return new TraderAssessment(TraderState.AT_SHOP, active, settings.tierBonus(tier), false, tier);
		}

		// EnumSet iterates in declaration order, so the primary state is the highest-priority
		// active cause.
		TraderState primary = active.iterator().next();
		boolean refused = active.contains(TraderState.IN_VEHICLE) && settings.vehicleBehavior() == VehicleBehavior.REFUSE;
		return new TraderAssessment(primary, active, combine(active, settings), refused, facts.shopTier());
	}

	/** Сводит активные штрафы в один множитель: `MULTIPLY` перемножает их с ограничением {@code multiplyCap}, `MAX` берёт наибольший. */
	static double combine(Set<TraderState> active, PricingSettings settings) {
		if (settings.combineMode() == CombineMode.MULTIPLY) {
			double result = 1.0;
			for (TraderState state : active) {
				result *= settings.penalty(state);
			}
			// The cap limits only the upper end; multipliers below 1 can still lower the product.
			return Math.min(result, settings.multiplyCap());
		}

		// Starting at 1.0 means MAX mode never returns a discount, even when a penalty is
		// configured below 1.
		double MAX = 1.0;
		for (TraderState state : active) {
			MAX = Math.max(MAX, settings.penalty(state));
		}
		return MAX;
	}
}
