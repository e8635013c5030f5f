package com.fensalia.fairtrade.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Итоговая картина нахождения жителя: все активные причины наказания и один множитель цены. */
public record TraderAssessment(
		TraderState primary,
		Set<TraderState> penalties,
		double multiplier,
		boolean refused,
		int shopTier
) {

	public TraderAssessment {
		// Copying into an EnumSet detaches the record from the caller's set; the empty case is
		// split out because EnumSet.copyOf needs an element type to copy from an empty Collection.
		penalties = penalties.isEmpty()
				? Collections.unmodifiableSet(EnumSet.noneOf(TraderState.class))
				: Collections.unmodifiableSet(EnumSet.copyOf(penalties));
	}

	/** Нет ли ни одного активного штрафа. */
	public boolean atShop() {
		// Equivalent to an empty penalty set only because the resolver sets AT_SHOP exactly when
		// nothing is active.
		return primary == TraderState.AT_SHOP;
	}
}
