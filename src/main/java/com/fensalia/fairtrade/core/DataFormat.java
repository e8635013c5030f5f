package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * Общее поле версии формата сохраняемых данных. Поле необязательное: у данных,
 * записанных до его появления, оно читается как {@code Optional.empty()}.
 */
public final class DataFormat {

	/** Текущая версия формата данных. */
	public static final int VERSION = 1;

	private DataFormat() {
	}

	/**
	 * Шаг {@code RecordCodecBuilder} для поля {@code format}; при записи всегда
	 * {@link #VERSION}.
	 */
	public static <T> RecordCodecBuilder<T, Optional<Integer>> field() {
		// The read value is never checked against VERSION here, so old and new data decode the
		// same way.
		return Codec.INT.optionalFieldOf("format").forGetter(value -> Optional.of(VERSION));
	}
}
