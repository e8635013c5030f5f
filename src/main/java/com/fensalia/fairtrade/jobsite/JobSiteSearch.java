package com.fensalia.fairtrade.jobsite;

import java.util.function.Predicate;

import net.minecraft.class_4158;
import net.minecraft.class_6880;

/**
 * Delegating wrapper around a POI type-filter predicate, so a search using it can be recognized
 * by this type while still testing exactly like the wrapped predicate.
 */
public record JobSiteSearch(Predicate<class_6880<class_4158>> original) implements Predicate<class_6880<class_4158>> {
	/**
	 * Tests exactly as the wrapped predicate; only the wrapper type differs.
	 */
	@Override
	public boolean test(class_6880<class_4158> type) {
		return this.original.test(type);
	}
}
