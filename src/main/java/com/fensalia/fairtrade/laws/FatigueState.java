package com.fensalia.fairtrade.laws;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

/**
 * The fatigue a villager has accumulated.
 *
 * @param value           the fatigue value
 * @param collapsed       whether the villager has collapsed
 * @param sickHoursLeft   how many hours of sickness remain
 */
public record FatigueState(double value, boolean collapsed, double sickHoursLeft) {
	/**
	 * Zero fatigue, not collapsed and no sickness left; the shared default for villagers with no
	 * stored state.
	 */
	public static final FatigueState RESTED = new FatigueState(0, false, 0);

	/** The data format field is read but not kept. */
	public static final Codec<FatigueState> CODEC = RecordCodecBuilder.create(i -> i.group(
			DataFormat.field(),
			Codec.DOUBLE.fieldOf("value").forGetter(FatigueState::value),
			Codec.BOOL.optionalFieldOf("collapsed", false).forGetter(FatigueState::collapsed),
			Codec.DOUBLE.optionalFieldOf("sick_hours_left", 0.0).forGetter(FatigueState::sickHoursLeft))
			.apply(i, (format, value, collapsed, sickHoursLeft) -> new FatigueState(value, collapsed, sickHoursLeft)));

	/** An accumulated value without an active collapse. */
	public static FatigueState of(double value) {
		// Sickness hours are dropped here, so this is only for states where no collapse is
		// running.
		return new FatigueState(value, false, 0);
	}
}
